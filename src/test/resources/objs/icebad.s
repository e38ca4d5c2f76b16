@ Icetea symbols that ice.ilink cannot give (bad, late), and an invoke routine with no section.
	.data
	.global bad
bad:	.word __icetea__id__com_foo_Circle, __icetea__id__com_foo_Square
	.word __icetea__array__x_buf, __icetea__nid__FOO, __icetea__virtual__com_foo_Shape
	.word __icetea__id__com_foo_Nope, __icetea__getSingleton__com_foo_Nope, __icetea__nid__BAR___X
	.word __icetea__virtual__com_foo_Shape___nope, __icetea__getSingleton__com_foo_Shape
	.section .data.late,"aw"
	.global late
late:	.word __icetea__id__com_foo_Circle, __icetea__virtual__com_foo_Other___m
	.word __icetea__getSingleton__com_foo_Lone
	.global __icetea__invokenone
	.set __icetea__invokenone, 0
