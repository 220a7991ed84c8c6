/*
 * A SlotSpec with the resizable-layout size, id 69, no children (getChildren returns null) and
 * skill data pairing the WOODCUTTING id with 0; its name is built once in the static initializer.
 */
package unnamed;

import java.awt.Dimension;

final class SkillSlotTwo implements SlotSpec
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
		return 69;
	}

	@Override
	public int[] getSkillData()
	{
		return new int[]{SkillIds.get(SkillIds.WOODCUTTING), 0};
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
				mask = 15;
				break;
			case 1:
				mask = 9;
				break;
			case 2:
				mask = 11;
				break;
			case 3:
				mask = 92;
				break;
			case 4:
				mask = 110;
				break;
			case 5:
				mask = 44;
				break;
			default:
				mask = 57;
				break;
			}
			cs[i] = (char)(c ^ (65 ^ mask));
			i++;
		}
		while (i < length);
		// The interned result is stored once and then shared by every getName call.
		name = new String(cs).intern();
	}
}
