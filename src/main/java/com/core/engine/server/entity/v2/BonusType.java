/*
 * Enumerates three bonus kinds, each paired with a lowercase string name returned by getName.
 */
package com.core.engine.server.entity.v2;

public enum BonusType {

	SUPER("super"), QIWI("qiwi"), VEGA_MOBI_FUN("vega_mobi_fun");

	private String name;

	BonusType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

}
