package com.talrerel.osmose.core.model.utils;

import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.objects.server.Catalog;

import common.text.build.concat.Strings2;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

/**
 * Utilities to deal with prices.
 */
public final class PriceUtils {

	/**
	 * Currency symbols that appear before the price.
	 */
	public static final Set<String> BEFORE_PRICE;

	/**
	 * Returns the price as a string with its currency, or null if the price is
	 * not positive.
	 * 
	 * @return The price as a string.
	 * @param price The price.
	 */
	public static String priceAsString(final Catalog catalog, final BigDecimal price) {
		// Zero and negative prices yield null rather than text; callers such as ecotaxAsString
		// rely on that null to drop the whole sentence.
		if (price.compareTo(BigDecimal.ZERO) <= 0) {
			return null;
		}
		final String currency = catalog.currency();
		final StringBuilder sb = new StringBuilder(8);
		// The price is formatted with between 2 and 4 decimals before the currency is placed.
		final String priceString = Strings2.formatDecimal(price, 2, 4);
		// A three-letter currency is treated as an ISO code and always goes first, followed by a
		// space, e.g. "EUR 12.50".
		final boolean currencyIsIso = currency.length() == 3;
		// Symbols outside BEFORE_PRICE go after the price with a space, e.g. "12.50 €"; "£" and
		// "$" go before it with no space, e.g. "$12.50".
		if (!currencyIsIso && !BEFORE_PRICE.contains(currency)) {
			Strings2.appendAll(sb, priceString, SEPARATOR, currency);
		} else {
			sb.append(currency);
			if (currencyIsIso) {
				sb.append(SEPARATOR);
			}
			sb.append(priceString);
		}
		return sb.toString();
	}

	/**
	 * Returns the ecotax as a string, or null if the ecotax is not positive.
	 *
	 * @return the ecotax as a string.
	 */
	public static String ecotaxAsString(final Catalog catalog, final BigDecimal ecotax) {
		final String ecotaxString = PriceUtils.priceAsString(catalog, ecotax);
		if (ecotaxString != null) {
			// Every "%s" in the configured sentence is replaced with the formatted ecotax.
			return ModelConfiguration.sentenceEcotax.replace("%s", ecotaxString);
		}
		return null;
	}

	static {
		// The set is filled once during class initialisation and is never modified afterwards.
		BEFORE_PRICE = new HashSet<>();
		BEFORE_PRICE.add("\u00a3");
		BEFORE_PRICE.add("$");
	}

	/**
	 * Space between price and currency symbol.
	 */
	public static final String SEPARATOR = " ";
}
