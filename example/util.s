@ ARM and Thumb helpers of main.o, and the buffer they write.
	.syntax unified
	.text
	.arm
	.global increment
	.type increment, %function
increment:
	ldr r1, [r0]
	add r1, r1, #1
	bl clamp		@ R_ARM_CALL, to Thumb: becomes BLX
	ldr r2, =scratch	@ R_ARM_ABS32
	str r1, [r2]
	b note			@ R_ARM_JUMP24
	.pool
	.thumb
	.global twice
	.type twice, %function
twice:
	b.w clamp		@ R_ARM_THM_JUMP24

	.bss
	.global scratch
scratch:
	.space 16
