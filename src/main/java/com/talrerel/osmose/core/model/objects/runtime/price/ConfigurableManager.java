/*
 * Decides which price configurations apply to which configurable parts and rewrites their prices
 * to match. notifyItemAdded and notifyItemRemoved maintain two maps keyed by configuration id:
 * applicableRules lists the registered parts that carry the configuration, and activatedRules
 * lists the parts it currently applies to. After each change, updateRule recomputes the activated
 * list according to the application mode. adjustPriceOf then runs each of a part's configurations
 * through shouldActivateRule and applyRuleFor, reading the furniture price from the shared
 * ConfigurationPrices, so results reflect only parts that were already notified.
 */
package com.talrerel.osmose.core.model.objects.runtime.price;

import com.google.common.collect.Lists;
import com.talrerel.osmose.core.model.interfaces.PriceConfigurable;
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart;
import com.talrerel.osmose.core.model.objects.server.PriceConfiguration;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Manage configurable prices.
 */
public final class ConfigurableManager implements Serializable
{
	public BigDecimal adjustPriceOf(
			final PriceConfigurable configurable,
			final BigDecimal base
	)
	{
		// Parts without configurations keep their base price untouched.
		if ( !configurable.hasPriceConfigurations() )
		{
			return base;
		}

		BigDecimal price = base;
		final boolean isInConfiguration = isInConfiguration( configurable );

		for ( final PriceConfiguration priceConfiguration : configurable.priceConfigurations() )
		{
			final boolean shouldActivate = shouldActivateRule( configurable, priceConfiguration, isInConfiguration );
			// Each rule receives the price produced by the previous rule; an active
			// PERCENT_FURNITURE_PRICE replaces the price outright, so an earlier IGNORE_PRICE zero
			// does not survive it.
			price = applyRuleFor( priceConfiguration, configurable, price, shouldActivate );
		}

		return price;
	}

	public boolean isRuleActivated( final PriceConfigurable configurable, final PriceConfiguration priceConfiguration )
	{
		final List< PriceConfigurable > rule = activatedRules.get( priceConfiguration.id() );
		// False when the configuration was never updated, because no activated list exists for its
		// id yet.
		return rule != null && rule.contains( configurable );
	}

	public void notifyItemAdded( final PriceConfigurable configurable )
	{
		for ( final PriceConfiguration priceConfiguration : configurable.priceConfigurations() )
		{
			if ( applicableRules.containsKey( priceConfiguration.id() ) )
			{
				final List< PriceConfigurable > ruleApplicables = applicableRules.get( priceConfiguration.id() );
				// Guards against duplicates when the same part is notified twice.
				if ( !ruleApplicables.contains( configurable ) )
				{
					ruleApplicables.add( configurable );
				}
			}
			else
			{
				final List< PriceConfigurable > ruleApplicables = Lists.newArrayList( configurable );
				applicableRules.put( priceConfiguration.id(), ruleApplicables );
			}
			// The rule is recomputed for every configuration the part carries, even when the part
			// was already registered.
			updateRule( priceConfiguration );
		}
	}

	public void notifyItemRemoved( final PriceConfigurable configurable )
	{
		for ( final PriceConfiguration priceConfiguration : configurable.priceConfigurations() )
		{
			if ( activatedRules.containsKey( priceConfiguration.id() ) )
			{
				final List< PriceConfigurable > activated = activatedRules.get( priceConfiguration.id() );
				// Removed here before updateRule runs, because updateRule only ever adds parts;
				// without this step the removed part would stay activated.
				activated.remove( configurable );
			}
			if ( applicableRules.containsKey( priceConfiguration.id() ) )
			{
				final List< PriceConfigurable > ruleApplicables = applicableRules.get( priceConfiguration.id() );
				ruleApplicables.remove( configurable );
			}
			updateRule( priceConfiguration );
		}
	}

	private BigDecimal applyRuleFor(
			final PriceConfiguration priceConfiguration,
			final PriceConfigurable configurable,
			final BigDecimal price,
			final boolean shouldActivate
	)
	{
		BigDecimal adjustedPrice = price;
		switch ( priceConfiguration.variable() )
		{
			case IGNORE_PRICE:
				// When active, the part becomes free; when inactive, the incoming price passes
				// through unchanged.
				adjustedPrice = shouldActivate ? BigDecimal.ZERO : adjustedPrice;
				break;

			case PERCENT_FURNITURE_PRICE:
				if ( shouldActivate )
				{
					final BigDecimal furniturePrice = configPrice.furniture().price();
					final BigDecimal mainValue = configurable.mainValueFor( priceConfiguration.variable() );
					final BigDecimal backValue = furniturePrice.multiply( mainValue );
					// The two-argument divide keeps the scale of backValue: for example, a
					// furniture price of 1200.00 times a main value of 15 gives 18000.00, and
					// dividing by 100 gives 180.00.
					final BigDecimal value = backValue.divide( PERCENT_DIVIDER, BigDecimal.ROUND_HALF_UP );
					adjustedPrice = value;
				}
				else
				{
					// Unlike IGNORE_PRICE, an inactive percentage rule zeroes the price instead of
					// passing it through.
					adjustedPrice = BigDecimal.ZERO;
				}
				break;

			default:
				// Any other Variable constant ends up here and aborts the whole adjustPriceOf
				// call.
				throw new IllegalArgumentException(
						"Price configuration variable not supported"
				);
		}
		return adjustedPrice;
	}

	private boolean isInConfiguration( final PriceConfigurable configurable )
	{
		// Only furniture parts already contained in the configuration count; any other
		// configurable is treated as outside it.
		return configurable instanceof FurniturePart &&
				configPrice.configuration.contains( ( FurniturePart ) configurable );
	}

	public static Map< Long, List< PriceConfigurable > > priceConfigurablesByTarget(
			final Collection< PriceConfigurable > item
	)
	{
		// Builds fresh lists on each call, so callers may modify the result without touching the
		// source maps; a null collection yields an empty map.
		final Map< Long, List< PriceConfigurable > > map = new HashMap<>();
		if ( item != null )
		{
			for ( final PriceConfigurable configurable : item )
			{
				final long targetId = configurable.priceConfigurableInfo().targetId();
				List< PriceConfigurable > list = map.get( targetId );
				if ( list == null )
				{
					list = new ArrayList<>();
					map.put( targetId, list );
				}
				list.add( configurable );
			}
		}
		return map;
	}

	public static List< PriceConfigurable > priceConfigurablesOfTarget(
			final Collection< PriceConfigurable > item,
			final long targetId
	)
	{
		final List< PriceConfigurable > list = priceConfigurablesByTarget( item ).get( targetId );
		// The empty fallback is immutable, so callers must not modify the result when the target
		// has no parts.
		return list == null ? Collections.< PriceConfigurable >emptyList() : list;
	}

	/**
	 * Checks if a rule should be activated,
	 * according to the configuration and the application mode of the rule.
	 */
	private boolean shouldActivateRule(
			final PriceConfigurable targetItem,
			final PriceConfiguration priceConfiguration,
			final boolean isInConfiguration
	)
	{
		boolean activated = false;

		// Parts inside the configuration are active only if updateRule has already placed them in
		// the rule's activated list.
		if ( isInConfiguration )
		{
			final List< PriceConfigurable > activatedConfigurables =
					activatedRules.get( priceConfiguration.id() );
			if ( activatedRules.containsKey( priceConfiguration.id() ) )
			{
				if ( activatedConfigurables.contains( targetItem ) )
				{
					activated = true;
				}
			}
		}
		else
		{
			final List< PriceConfigurable > activatedConfigurables =
					activatedRules.get( priceConfiguration.id() );
			switch ( priceConfiguration.application() )
			{
				case ALL_BUT_ONE_BY_TARGET:
				{
					final long priceConfigurationId = priceConfiguration.id();
					final long targetId = targetItem.priceConfigurableInfo().targetId();
					final List< PriceConfigurable > applicable =
							priceConfigurablesOfTarget(
									applicableRules.get( priceConfigurationId ),
									targetId
							);
					if ( !applicable.isEmpty() )
					{
						final List< PriceConfigurable > activatedOfTarget =
								priceConfigurablesOfTarget(
										activatedRules.get( priceConfigurationId ),
										targetId
								);
						// applicable is a fresh list, so removeAll leaves applicableRules intact;
						// it runs only when the list is non-empty because the empty fallback
						// cannot be modified.
						applicable.removeAll( activatedOfTarget );
						// Active unless the part shares a location hash with a same-target part
						// that is not yet activated.
						activated = !willReplaceIn( targetItem, applicable );
					}
				}
				break;

				case ONCE_BY_CONFIGURATION:
					// The first candidate for a rule is active; later candidates are active only
					// when they sit at the location of an already activated part.
					if ( activatedConfigurables == null || activatedConfigurables.isEmpty() )
					{
						activated = true;
					}
					else if ( willReplaceIn( targetItem, activatedConfigurables ) )
					{
						activated = true;
					}
					break;

				case ACCESSORIES:
					// A target id of -1 excludes the item
					activated =
							targetItem.priceConfigurableInfo().targetId() != -1L;
					break;

				default:
					throw new IllegalArgumentException(
							"Price configuration application not supported"
					);
			}
		}
		return activated;
	}

	/**
	 * Update the rule specified,
	 * according to its application mode.
	 */
	private void updateRule( final PriceConfiguration priceConfiguration )
	{
		final List< PriceConfigurable > applicables = applicableRules.get( priceConfiguration.id() );
		// Nothing is recomputed until at least one part has registered for the rule; only then is
		// the activated list created.
		if ( applicables == null || applicables.isEmpty() )
		{
			return;
		}

		List< PriceConfigurable > activated = activatedRules.get( priceConfiguration.id() );
		if ( activated == null )
		{
			activated = new ArrayList<>();
			activatedRules.put( priceConfiguration.id(), activated );
		}

		switch ( priceConfiguration.application() )
		{
			case ACCESSORIES:
				for ( final PriceConfigurable configurable : applicables )
				{
					if ( configurable.priceConfigurableInfo().targetId() !=
							-1L && !activated.contains( configurable ) )
					{
						activated.add( configurable );
					}
				}
				break;

			case ONCE_BY_CONFIGURATION:
				if ( activated.isEmpty() )
				{
					// Activates only the earliest registered part; once notifyItemRemoved takes
					// that part out, the next call picks the new first applicable part.
					activated.add( applicables.get( 0 ) );
				}
				break;

			case ALL_BUT_ONE_BY_TARGET:
			{
				final Map< Long, List< PriceConfigurable > > applicablesMap = priceConfigurablesByTarget( applicables );
				final Map< Long, List< PriceConfigurable > > activatedMap = priceConfigurablesByTarget( activated );
				// Targets are merged from both maps, but a target with no applicable parts is
				// skipped, so its activated entries are left as they are.
				final Set< Long > targetIds = new HashSet<>( applicablesMap.keySet() );
				targetIds.addAll( activatedMap.keySet() );
				for ( final Long targetId : targetIds )
				{
					final List< PriceConfigurable > targetApplicables = applicablesMap.get( targetId );
					List< PriceConfigurable > targetActivated = activatedMap.get( targetId );
					if ( targetApplicables == null || targetApplicables.isEmpty() )
					{
						continue;
					}
					if ( targetActivated == null )
					{
						targetActivated = new ArrayList<>();
					}
					// Skipped when the target already has exactly one more activated part than
					// applicable ones.
					if ( targetApplicables.size() == targetActivated.size() - 1 )
					{
						continue;
					}
					else
					{
						// targetApplicables comes from a freshly built map, so removeAll does not
						// touch applicableRules. Index 0 is then skipped, leaving one part
						// unactivated per target: with applicable parts A, B and C and none
						// activated, B and C are added, and on the next call only A remains, so
						// nothing is added.
						targetApplicables.removeAll( targetActivated );
						for ( int j = 1; j < targetApplicables.size(); j++ )
						{
							activated.add( targetApplicables.get( j ) );
						}
					}
				}
			}
			break;

			default:
				throw new IllegalArgumentException( "Price configuration application not supported" );
		}
	}

	public static boolean willReplaceIn(
			final PriceConfigurable replacer,
			final Collection< PriceConfigurable > replaced
	)
	{
		// A null collection, as for a rule with no activated list yet, means nothing is replaced.
		if ( replaced == null )
		{
			return false;
		}
		final int location = replacer.locationHashcode();
		for ( final PriceConfigurable pricable : replaced )
		{
			// Parts are matched by location hash rather than identity, so a part at the same spot
			// as an existing one counts as its replacement.
			if ( pricable.locationHashcode() == location )
			{
				return true;
			}
		}
		return false;
	}

	public ConfigurableManager( final ConfigurationPrices given )
	{
		// Keeps the owning ConfigurationPrices, which is used to read the furniture price and the
		// configuration's contents.
		configPrice = given;
	}

	public static final BigDecimal PERCENT_DIVIDER = new BigDecimal( 100 );

	/**
	 * Keyed by PriceConfiguration id. Each list keeps insertion order, which decides the part
	 * picked by ONCE_BY_CONFIGURATION and the part left out by ALL_BUT_ONE_BY_TARGET.
	 */
	public final Map< Long, List< PriceConfigurable > > activatedRules = new HashMap< >();
	public final Map< Long, List< PriceConfigurable > > applicableRules = new HashMap< >();
	public final ConfigurationPrices configPrice;
}
