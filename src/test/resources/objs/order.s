@ Sections .text.a and .text.c of one object, .text.b of another (ORDER2): b reaches c reaches a.
.ifdef ORDER2
	.section .text.b,"ax"
	.global yb
yb:	b zc
.else
	.section .text.a,"ax"
	.global za
za:	bx lr
	.section .text.c,"ax"
	.global zc
zc:	b za
.endif
