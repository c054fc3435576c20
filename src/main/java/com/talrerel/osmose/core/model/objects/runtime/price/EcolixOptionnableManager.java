package com.talrerel.osmose.core.model.objects.runtime.price;

import com.google.common.collect.Sets;
import com.talrerel.osmose.core.model.interfaces.EcolixOptionnable;
import com.talrerel.osmose.core.model.objects.server.EcolixOption;
import com.talrerel.osmose.core.model.objects.server.Theme;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Manage at methods of this class the prices of ecolix option instances.
 */
public final class EcolixOptionnableManager implements Serializable
{
	/**
	 * @return The ecotax of a configurable.
	 */
	public final BigDecimal ecotaxOf( final EcolixOptionnable ecolixOptionnable, final BigDecimal base )
	{
		// The option for the current theme overrides the base value, but only when its ecotax is
		// set.
		final EcolixOption option = optionOf( ecolixOptionnable );
		return option != null && option.ecotax != null ? option.ecotax : base;
	}

	/**
	 * @return The current theme ecotax or <code>null</code>.
	 */
	public final BigDecimal linkedEcotax( final Theme theme )
	{
		final long themeId = theme.id();

		// Any add or remove since the last read drops both caches before the lookup.
		cleanCacheIfDirty();
		if ( !cachedThemeEcotaxes.containsKey( themeId ) )
		{
			computeCacheFor( themeId );
		}
		// A zero sum is stored as null, and containsKey still prevents computing it again.
		return cachedThemeEcotaxes.get( themeId );
	}

	/**
	 * @return The current theme price or <code>null</code>.
	 */
	public final BigDecimal linkedPrice( final Theme theme )
	{
		final long themeId = theme.id();

		cleanCacheIfDirty();
		if ( !cachedThemePrices.containsKey( themeId ) )
		{
			computeCacheFor( themeId );
		}
		return cachedThemePrices.get( themeId );
	}

	/**
	 * @return The price of a configurable.
	 */
	public final BigDecimal priceOf( final EcolixOptionnable ecolixOptionnable, final BigDecimal base )
	{
		final EcolixOption option = optionOf( ecolixOptionnable );
		return option != null && option.price != null ? option.price : base;
	}

	/**
	 * @return The reference of a configurable. Else the given base reference.
	 */
	public final String referenceOf( final EcolixOptionnable ecolixOptionnable, final String base )
	{
		final EcolixOption option = optionOf( ecolixOptionnable );
		return option != null && option.reference != null ? option.reference : base;
	}

	/**
	 * Set the current theme.
	 */
	public final void setCurrentTheme( final Theme theme )
	{
		if ( theme != null )
		{
			currentThemeId = theme.id();
		}
		else
		{
			currentThemeId = null;
		}
	}

	/**
	 * Notify the manager of a newly configured item.
	 */
	public final void notifyItemAdded( final EcolixOptionnable item )
	{
		currentOptionnables.add( item );
		isCacheDirty = true;
	}

	/**
	 * Notify the manager of a removed configured item.
	 */
	public final void notifyItemRemoved( final EcolixOptionnable item )
	{
		currentOptionnables.remove( item );
		isCacheDirty = true;
	}

	public final void clear()
	{
		currentThemeId = null;
		// isCacheDirty is left unchanged; the caches are already empty after this.
		currentOptionnables.clear();
		cachedThemePrices.clear();
		cachedThemeEcotaxes.clear();
	}

	private void cleanCacheIfDirty()
	{
		if ( isCacheDirty )
		{
			cachedThemePrices.clear();
			cachedThemeEcotaxes.clear();
			isCacheDirty = false;
		}
	}

	private void computeCacheFor( final long theme )
	{
		BigDecimal ecotaxSum = BigDecimal.ZERO;
		BigDecimal priceSum = BigDecimal.ZERO;
		for ( final EcolixOptionnable optionnable : currentOptionnables )
		{
			final EcolixOption option = optionnable.ecolixOptions().get( theme );
			if ( option != null )
			{
				if ( option.ecotax != null )
				{
					ecotaxSum = ecotaxSum.add( option.ecotax );
				}
				if ( option.price != null )
				{
					priceSum = priceSum.add( option.price );
				}
			}
		}
		// Uses equals, which compares scale, so 0.00 doesn't count as zero and stays non-null.
		if ( ecotaxSum.equals( BigDecimal.ZERO ) )
		{
			ecotaxSum = null;
		}
		if ( priceSum.equals( BigDecimal.ZERO ) )
		{
			priceSum = null;
		}
		// The prices and ecotaxes of a theme are always cached together.
		cachedThemePrices.put( theme, priceSum );
		cachedThemeEcotaxes.put( theme, ecotaxSum );
	}

	/**
	 * @param item
	 *                            The item to query.
	 * @return The corresponding option according to current theme or <code>null</code>.
	 */
	private EcolixOption optionOf( final EcolixOptionnable item )
	{
		EcolixOption option = null;
		// With no current theme, no option applies and callers fall back to their base.
		if ( currentThemeId != null )
		{
			option = item.ecolixOptions().get( currentThemeId );
		}
		return option;
	}

	// Contains currently 'add' elements.
	public final Set< EcolixOptionnable > currentOptionnables = Sets.newHashSet();

	// Cache:
	// Values invalidated each time an item is 'add' or 'removed'.
	public boolean isCacheDirty = true;
	public final Map< Long, BigDecimal > cachedThemePrices = new HashMap<>();
	public final Map< Long, BigDecimal > cachedThemeEcotaxes = new HashMap<>();

	public Long currentThemeId;
}
