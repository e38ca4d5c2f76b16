@ late.o: the invoke routines and tri_area of late.ilink; with SQ (sq.o), go, which uses the
@ invoke, and sq_area.
	.text
.ifdef SQ
	.global go, sq_area
go:	.word __icetea__virtual__lab_Shape___area
sq_area:	bx lr
.else
	.global __icetea__invokevirtual, __icetea__invokespecial, __icetea__invokenone, tri_area
__icetea__invokevirtual:	bx lr
__icetea__invokespecial:	bx lr
__icetea__invokenone:	bx lr
tri_area:	bx lr
.endif
