/*
 * Maps Variable and Application constants, by ordinal, to case numbers starting at 1, and every
 * other ordinal keeps the array default of 0. Each store sits in its own try, so a
 * NoSuchFieldError for one missing constant leaves only that entry at 0 and the remaining stores
 * still run.
 */
package com.talrerel.osmose.core.model.objects.runtime.price;

import com.talrerel.osmose.core.model.enums.prices.Application;
import com.talrerel.osmose.core.model.enums.prices.Variable;

public class ConfigurableManager$1
{
	public static final int[] SWITCH_MAP_VARIABLE = new int[Variable.values().length];
	public static final int[] SWITCH_MAP_APPLICATION = new int[Application.values().length];

	static
	{
		try
		{
			SWITCH_MAP_VARIABLE[Variable.IGNORE_PRICE.ordinal()] = 1;
		}
		catch ( NoSuchFieldError ignored )
		{
		}

		try
		{
			SWITCH_MAP_VARIABLE[Variable.PERCENT_FURNITURE_PRICE.ordinal()] =
					2;
		}
		catch ( NoSuchFieldError ignored )
		{
		}

		try
		{
			SWITCH_MAP_APPLICATION[Application.ACCESSORIES.ordinal()] = 1;
		}
		catch ( NoSuchFieldError ignored )
		{
		}

		try
		{
			SWITCH_MAP_APPLICATION[Application.ALL_BUT_ONE_BY_TARGET.ordinal()] =
					2;
		}
		catch ( NoSuchFieldError ignored )
		{
		}

		try
		{
			SWITCH_MAP_APPLICATION[Application.ONCE_BY_CONFIGURATION.ordinal()] =
					3;
		}
		catch ( NoSuchFieldError ignored )
		{
		}

	}
}
