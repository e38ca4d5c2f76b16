@ entry_fn loads the bounds of .tab, which holds tab_a.
	.syntax unified
	.thumb
	.text
	.global entry_fn
	.thumb_func
entry_fn:	ldr r0, =__icetea__.tab$$Base
	ldr r1, =__icetea__.tab$$Limit
	bx lr
	.section .tab,"a"
	.global tab_a
tab_a:	.word 1, 2, 3, 4
