@ bounds: the start and end of .data and the end of .bss, named with the prefix PRE when given.
.macro b name
.ifdef PRE
	.word my_\name
.else
	.word \name
.endif
.endm
	.data
	.global bounds
bounds:	b .data$$Base
	b .data$$Limit
	b .bss$$Limit
	.word buf
	.bss
buf:	.space 8
