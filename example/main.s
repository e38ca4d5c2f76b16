@ Thumb main calls ARM and Thumb code in util.o and reads and writes its data.
	.syntax unified
	.text
	.thumb
	.global main
	.type main, %function
main:
	push {r4, lr}
	ldr r0, =counter	@ R_ARM_ABS32
	bl increment		@ R_ARM_THM_CALL, to ARM: becomes BLX
	bl twice		@ R_ARM_THM_CALL, to Thumb
	pop {r4, pc}
	.pool
	.global clamp
	.type clamp, %function
clamp:
	uxtb r1, r1
	bx lr
	.arm
	.global note
	.type note, %function
note:
	str r1, [r0, #4]
	bx lr

	.data
	.global counter
counter:
	.word 41
	.word 0
	.word scratch - .	@ R_ARM_REL32
