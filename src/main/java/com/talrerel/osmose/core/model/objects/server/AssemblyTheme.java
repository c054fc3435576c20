/*
 * A theme for accessory parts, built from temp data held by the base class. The displayed price
 * falls back to the raw price, and the theme price is used only when a raw price exists. copy
 * rebuilds the theme through fresh temp data, then carries extra info across.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;

import app.util.Pair2;

import java.math.BigDecimal;

public class AssemblyTheme
  extends BaseTheme<AssemblyThemeLink>
{
  public AssemblyTheme ( final AssemblyThemeTempData tempData )
  {
    super ( tempData );
  }

  @Override public ModelType associatedPartType ( ) { return ModelType.accessory; }

  @Override public Optional<BigDecimal> displayPrice ( )
  {
    // A null display price means none was set, so the raw price (which may be absent) is shown
    // instead.
    if ( displayPrice == null )
    {
      return rawPrice ( );
    }
    else
    {
      return Optional.fromNullable ( displayPrice );
    }
  }

  @Override public Pair2<String, Long> getFileableInfo ( )
  {
    return new Pair2<String, Long> ( "accessorization::theme", id ( ) );
  }

  @Override public SortingOrder sortingOrder ( final ItemSorting itemSorting )
  {
    return itemSorting.assemblyThemes;
  }

  @Override public boolean useThemePrice ( )
  {
    return rawPrice ( ).isPresent ( );
  }

  public static class AssemblyThemeTempData
    extends BaseThemeTempData
  {
  }

  /**
   * Order matters: fillTempData supplies the constructor's input, and copyExtraInfoIn can only run
   * once the new theme exists.
   */
  @Override
  public AssemblyTheme copy ( )
  {
    final AssemblyThemeTempData tempData = new AssemblyThemeTempData ( );
    fillTempData ( tempData );
    final AssemblyTheme result = new AssemblyTheme ( tempData );
    copyExtraInfoIn ( result );
    return result;
  }
}
