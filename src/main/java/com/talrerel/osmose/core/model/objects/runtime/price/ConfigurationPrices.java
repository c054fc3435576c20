/*
 * Computes a configuration's total price and ecotax from its furniture, its theme or shades, and
 * its assembly theme or accessories, then formats both through the catalog. It owns one
 * ConfigurableManager, FurniturePrices, PartPrices and ThemePrices, each built with a back
 * reference to this object. A configuration with a loaded predefined project skips the computation
 * and reports that project's stored totals. The static helper sums several configurations and
 * formats both totals with a single catalog.
 */
package com.talrerel.osmose.core.model.objects.runtime.price;

import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.AssemblyTheme;
import com.talrerel.osmose.core.model.objects.server.BaseTheme;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.osmose.core.model.objects.server.Shade;
import com.talrerel.osmose.core.model.objects.server.Theme;
import com.talrerel.osmose.core.model.utils.PriceUtils;

import app.util.Pair2;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collection;

/**
 * Compute the price of a configuration.
 */
public class ConfigurationPrices implements Serializable
{
	/**
	 * Compute total price of some {@link Configuration}
	 * 
	 * @return a {@link Pair2} containing the total price and the total ecotax of the specified Configurations
	 */
	public static Pair2< String, String > totalPriceAndEcotaxAsString( final Collection< Configuration > configurations )
	{
		// An empty collection leaves currentCatalog null, and both strings are then returned as
		// null.
		BigDecimal totalPrice = BigDecimal.ZERO;
		BigDecimal totalEcotax = BigDecimal.ZERO;
		Catalog currentCatalog = null;
		for ( final Configuration configuration : configurations )
		{
			totalPrice = totalPrice.add( configuration.prices().total() );
			totalEcotax = totalEcotax.add( configuration.ecotax() );
			// Overwritten on every pass, so the catalog of the last configuration formats the
			// totals of all of them.
			currentCatalog = configuration.requireCatalog();
		}
		String priceAsString = null;
		String ecotaxAsString = null;
		if ( currentCatalog != null )
		{
			priceAsString = PriceUtils.priceAsString( currentCatalog, totalPrice );
			ecotaxAsString = PriceUtils.ecotaxAsString( currentCatalog, totalEcotax );
		}
		return new Pair2< >( priceAsString, ecotaxAsString );
	}

	public final Catalog catalog()
	{
		return configuration.catalog();
	}

	public ConfigurationPrices( final Configuration given )
	{
		configuration = given;
	}

	public final FurniturePrices furniture()
	{
		return furniturePrices;
	}

	public final PartPrices parts()
	{
		return partPrices;
	}

	public final ThemePrices themes()
	{
		return themePrices;
	}

	public final ConfigurableManager configurables()
	{
		return configurableManager;
	}

	/**
	 * Compute total price of a {@link Configuration}.
	 */
	public final BigDecimal total()
	{
		if ( configuration.hasLoadedPredefinedProject() )
		{
			// A predefined project reports its stored total, even before the display check below.
			return configuration.predefinedProject().loadedProject.getTotalPrice();
		}

		BigDecimal price = BigDecimal.ZERO;

		// When prices are hidden, the total is zero rather than the computed sum.
		if ( !configuration.displayPrice( true ) )
		{
			return price;
		}

		if ( configuration.furniture() != null )
		{
			price = price.add( configuration.furniture().price() );
		}

		// With an Ecolix price, neither theme nor shade prices are added here.
		if ( !configuration.hasEcolixPrice() )
		{
			// A priced theme stands in for the sum of shade prices, so this method never counts
			// both.
			if ( configuration.themeInstance().hasThemeWithPrice() )
			{
				final Theme firstTheme = configuration.themeInstance().theme().get();
				price = price.add( firstTheme.price() );
			}
			else
			{
				for ( final Shade shade : configuration.shades().values() )
				{
					price = price.add( shade.price() );
				}
			}
		}

		// The assembly follows the same rule: a priced assembly theme stands in for all accessory
		// prices.
		if ( configuration.assemblyThemeInstance().hasThemeWithPrice() )
		{
			final AssemblyTheme firstTheme = configuration.assemblyThemeInstance().theme().get();
			price = price.add( firstTheme.price() );
		}
		else
		{
			for ( final Accessory accessoryInstance : configuration.accessories().values() )
			{
				price = price.add( accessoryInstance.price() );
			}
		}

		return price;
	}

	/**
	 * Function which calculates the total ecotax price of an instance configuration.
	 * 
	 * @return the total ecotax price of the instance configuration
	 */
	public final BigDecimal totalEcotax()
	{
		if ( configuration.hasLoadedPredefinedProject() )
		{
			return configuration.predefinedProject().loadedProject.getTotalEcotax();
		}
		// Unlike total, the ecotax is summed without the display or Ecolix checks, and theme
		// ecotax comes from ThemePrices rather than from the theme itself.
		BigDecimal price = BigDecimal.ZERO;

		if ( configuration.furniture() != null )
		{
			price = price.add( furniturePrices.ecotax() );
		}

		if ( configuration.assemblyThemeInstance().hasThemeWithPrice() )
		{
			final BaseTheme theme = configuration.assemblyThemeInstance().theme().get();
			price = price.add( themePrices.ecotax( theme ) );
		}
		else
		{
			for ( final Accessory accessoryInstance : configuration.accessories().values() )
			{
				price = price.add( accessoryInstance.ecotax() );
			}
		}

		if ( configuration.themeInstance().hasThemeWithPrice() )
		{
			final BaseTheme theme = configuration.themeInstance().theme().get();
			price = price.add( themePrices.ecotax( theme ) );
		}
		else
		{
			for ( final Shade shadeInstance : configuration.shades().values() )
			{
				price = price.add( shadeInstance.ecotax() );
			}
		}

		return price;
	}

	/**
	 * Function which calculates and render the total price of this instance configuration.
	 * 
	 * @return the formatted total prices of this instance configuration.
	 */
	public final String totalAsString()
	{
		// Formats with this configuration's own catalog, whereas the static helper uses the last
		// catalog it saw.
		return PriceUtils.priceAsString( catalog(), total() );
	}

	public final String totalEcotaxAsString()
	{
		return PriceUtils.ecotaxAsString( catalog(), totalEcotax() );
	}

	public final Configuration configuration; // Link to concrete configuration.
	/**
	 * Field initializers run before the constructor body, so these helpers receive this while
	 * configuration is still null; ConfigurableManager's constructor only stores the reference.
	 */
	public final ConfigurableManager configurableManager = new ConfigurableManager( this ); // Manage behavior with price configurable parts.
	public final FurniturePrices furniturePrices = new FurniturePrices( this );
	public final PartPrices partPrices = new PartPrices( this );
	public final ThemePrices themePrices = new ThemePrices( this );
}
