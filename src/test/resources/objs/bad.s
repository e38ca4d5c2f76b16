@ got.o (GOT): a relocation the target does not apply; dbg.o: relocations of a section that is not loaded.
.ifdef GOT
	.global main
main:	.word foo(GOT)
foo:	.word 0
.else
	.section .debug_info
	.word main
.endif
