@ Uses the Icetea symbols of ice.ilink and defines the implementations and invoke routines.
	.text
	.global main
main:	.word __icetea__id__com_foo_Circle
	.word __icetea__id__com_foo_Square
	.word __icetea__virtual__com_foo_Shape___area
	.word __icetea__virtual__com_foo_Shape___size
	.word __icetea__virtual__com_foo_Gfx___draw
	.word __icetea__getSingleton__com_foo_Gfx
	.word __icetea__array__16_buf
	.global circle_area, square_area, shape_draw, com_foo_Circle___getSingleton
	.global __icetea__invokevirtual, __icetea__invokespecial, __icetea__invokenone
	.global __icetea__arraylength__buf
	.set __icetea__arraylength__buf, 3
circle_area:	bx lr
square_area:	bx lr
shape_draw:	bx lr
com_foo_Circle___getSingleton:	bx lr
__icetea__invokevirtual:	bx lr
__icetea__invokespecial:	bx lr
__icetea__invokenone:	bx lr
