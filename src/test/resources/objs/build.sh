#!/bin/sh
# Assembles the test objects (arm-none-eabi-as and -ar from Debian's binutils-arm-none-eabi).
set -e
cd "$(dirname "$0")"
as() { arm-none-eabi-as -march=armv7-a "$@"; }
as -o z.o order.s && as --defsym ORDER2=1 -o y.o order.s
as --defsym REF=1 -o ref.o val.s && as --defsym WREF=1 -o wref.o val.s && as --defsym STRONG=1 -o strong.o val.s && as --defsym WEAK=1 -o weak.o val.s
as --defsym LIB=1 -o libval.o val.s && rm -f lib.a && arm-none-eabi-ar rcs lib.a libval.o && rm libval.o
as --defsym GOT=1 -o got.o bad.s && as -o dbg.o bad.s
as -EB -o bigmain.o ../../../../example/main.s && as -EB -o bigutil.o ../../../../example/util.s
as -o bounds.o bounds.s && as --defsym PRE=1 -o prebounds.o bounds.s
as -o ice.o ice.s
as -o icebad.o icebad.s
as -o late.o late.s && as --defsym SQ=1 -o sq.o late.s && as -o tab.o tab.s
