@ ref.o (REF) references val, wref.o (WREF) weakly val and none; strong.o, weak.o and lib.a(libval.o)
@ define val, each in its own section.
.macro def kind, bind
	.section .data.\kind,"aw"
	.\bind val
val:	.word 1
.endm
.ifdef REF
	.data
	.global ref
ref:	.word val
.endif
.ifdef WREF
	.data
	.global wref
	.weak val, none
wref:	.word val, none
.endif
.ifdef STRONG
	def strong, global
.endif
.ifdef WEAK
	def weak, weak
.endif
.ifdef LIB
	def lib, global
.endif
