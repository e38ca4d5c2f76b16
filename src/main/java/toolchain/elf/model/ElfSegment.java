/*
 * A loadable segment's addresses and sizes, which ElfWriter writes as one PT_LOAD program header.
 */
package toolchain.elf.model;

public class ElfSegment {

	public int	virtualAddress;
	public int	physicalAddress;
	public int	virtualSize;
	public int	physicalSize;

	public ElfSegment(int virtualAddress, int physicalAddress) {
		this.virtualAddress = virtualAddress;
		this.physicalAddress = physicalAddress;
	}
}
