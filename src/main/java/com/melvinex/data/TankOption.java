/*
 * Enumerates the tank alert options, each with a message index, a level code and an option-list
 * index; findOptionByCode maps a level code back to its option.
 */
package com.melvinex.data;

public enum TankOption {
	TANK_OPTION_OFF(0, 0, 0), TANK_OPTION_EMPTY(1, 0x10, 1), TANK_OPTION_ALMOST_EMPTY(
			2, 0x11, 2), TANK_OPTION_ALMOST_FULL(3, 0x12, 1), TANK_OPTION_FULL(
			4, 0x13, 2);
	public int msgIdx;
	public final int levelCode;
	public int optionListIdx;

	private TankOption(int msgIdx, int levelCode, int optionListIdx) {
		this.msgIdx = msgIdx;
		this.levelCode = levelCode;
		this.optionListIdx = optionListIdx;
	}

	/**
	 * For example, code 0x12 yields TANK_OPTION_ALMOST_FULL, whose optionListIdx is 1; an
	 * unmatched code returns null.
	 */
	public static TankOption findOptionByCode(int code) {
		if (TANK_OPTION_OFF.levelCode == code)
			return TANK_OPTION_OFF;
		else if (TANK_OPTION_EMPTY.levelCode == code)
			return TANK_OPTION_EMPTY;
		else if (TANK_OPTION_ALMOST_EMPTY.levelCode == code)
			return TANK_OPTION_ALMOST_EMPTY;
		else if (TANK_OPTION_ALMOST_FULL.levelCode == code)
			return TANK_OPTION_ALMOST_FULL;
		else if (TANK_OPTION_FULL.levelCode == code)
			return TANK_OPTION_FULL;
		return null;
	}
}
