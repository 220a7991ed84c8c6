/*
 * A SlotSpec with the resizable-layout size, id 68 (the same id SkillSlotZero returns), no
 * children and skill data pairing the WOODCUTTING id with 1; the static initializer builds its
 * name.
 */
package unnamed;

import java.awt.Dimension;

final class SkillSlotThree implements SlotSpec
{

	private static final String name;

	@Override
	public Dimension getSize()
	{
		return ScreenSizes.resizableLayout();
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public int getId()
	{
		return 68;
	}

	@Override
	public int[] getSkillData()
	{
		return new int[]{SkillIds.get(SkillIds.WOODCUTTING), 1};
	}

	@Override
	public SlotSpec[] getChildren()
	{
		return null;
	}

	static
	{
		char[] cs = "".toCharArray();
		int i = 0;
		int length = cs.length;
		// each char is XORed with a fixed key and a mask chosen by position
		if (length > 0) do
		{
			char c = cs[i];
			int mask;
			switch (i % 7)
			{
			case 0:
				mask = 83;
				break;
			case 1:
				mask = 89;
				break;
			case 2:
				mask = 77;
				break;
			case 3:
				mask = 124;
				break;
			case 4:
				mask = 26;
				break;
			case 5:
				mask = 40;
				break;
			default:
				mask = 99;
				break;
			}
			cs[i] = (char)(c ^ (62 ^ mask));
			i++;
		}
		while (i < length);
		// Interning lets equal names share one String instance.
		name = new String(cs).intern();
	}
}
