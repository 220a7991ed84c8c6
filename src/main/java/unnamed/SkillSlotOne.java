/*
 * A SlotSpec with the fixed-layout size, id 82, no children (getChildren returns null) and skill
 * data pairing the THIEVING id from SkillIds with 3; its name is built once by the static
 * initializer.
 */
package unnamed;

import java.awt.Dimension;

final class SkillSlotOne implements SlotSpec
{

	private static final String name;

	@Override
	public Dimension getSize()
	{
		return ScreenSizes.fixedLayout();
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public int getId()
	{
		return 82;
	}

	@Override
	public int[] getSkillData()
	{
		return new int[]{SkillIds.get(SkillIds.THIEVING), 3};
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
				mask = 125;
				break;
			case 1:
				mask = 121;
				break;
			case 2:
				mask = 108;
				break;
			case 3:
				mask = 47;
				break;
			case 4:
				mask = 98;
				break;
			case 5:
				mask = 6;
				break;
			default:
				mask = 39;
				break;
			}
			cs[i] = (char)(c ^ (27 ^ mask));
			i++;
		}
		while (i < length);
		// intern makes equal names share a single String instance.
		name = new String(cs).intern();
	}
}
