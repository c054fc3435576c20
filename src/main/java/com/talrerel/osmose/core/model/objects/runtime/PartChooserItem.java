/*
 * Represents one sortable, serializable row of a part chooser list. Each row is an empty
 * placeholder, a text header, a part or a theme, and carries a section number and an optional link
 * to its section's header item. Every typed constructor delegates to the general one, which
 * records the section, type and raw photo; the text, part or theme is assigned after that. photo()
 * resolves the raw photo to a path or URL once and caches it, and setPhoto replaces that cached
 * value. Items sort by section, then header, then type, then part or theme.
 */
package com.talrerel.osmose.core.model.objects.runtime;

import app.util.CommonUtils;
import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.interfaces.Optionable;
import com.talrerel.osmose.core.model.objects.server.BasePart;
import com.talrerel.osmose.core.model.objects.server.Photo;
import com.talrerel.osmose.core.model.objects.server.Theme;

import java.io.Serializable;

public class PartChooserItem
    implements Serializable, Comparable<PartChooserItem>
{
    public enum PartChooserItemType
    {
        EMPTY,
        HEADER,
        PART_ITEM,
        THEME_ITEM
    }

    public final PartChooserItemType type;
    /**
     * Starts absent, so rows with no linked header compare and hash as headerless until
     * setSectionHeader is called.
     */
    public Optional<PartChooserItem> sectionHeader = Optional.absent();
    public final long section;

    public PartChooserItem( final long section )
    {
        // Builds an EMPTY row with no photo; its text, part and theme all stay null.
        this( section, PartChooserItemType.EMPTY, Optional.<Photo>absent() );
    }

    public PartChooserItem( final int section, final String text )
    {
        this( section, PartChooserItemType.HEADER, Optional.<Photo>absent() );
        this.text = text;
    }

    public PartChooserItem( final int section, final BasePart<?> part )
    {
        // part.photo() is called before the field is set, so a null part fails here.
        this( section, PartChooserItemType.PART_ITEM, part.photo() );
        this.part = part;
    }

    public PartChooserItem( final int section, final Theme theme )
    {
        this( section, PartChooserItemType.THEME_ITEM, theme.photo() );
        this.theme = theme;
    }

    public PartChooserItem( final long section, final PartChooserItemType type, final Optional<Photo> rawPhoto )
    {
        this.section = section;
        this.type = type;
        this.rawPhoto = rawPhoto;
    }

    public String text;
    public BasePart<?> part;
    public Optional<Optionable> asOptionable()
    {
        // Yields the part only when it implements Optionable, so header, theme and empty rows
        // always give absent.
        return ( ( null != part ) && ( part instanceof Optionable ) ) ? Optional.of( (Optionable) part ) : Optional.<Optionable>absent();
    }
    public BasePart<?> part()
    {
        return part;
    }
    public Theme theme;
    public Theme theme()
    {
        return theme;
    }

    public Optional<Photo> rawPhoto;
    public Optional<String> mainPhoto;
    public Optional<String> photo()
    {
        // A null mainPhoto means the value has not been resolved yet. An absent result is cached
        // too, so a row with no raw photo calls Model.files() at most once.
        if ( null == mainPhoto )
        {
            mainPhoto = Optional.<String>fromNullable( ( rawPhoto.isPresent() )
                ? Model.files().filePathOrUrl( rawPhoto.get().asDocument() )
                : null );
        }
        return mainPhoto;
    }
    public void setPhoto( final Optional<Photo> photo )
    {
        // Overwrites the cache without touching rawPhoto, so later photo() calls return this value
        // instead of resolving the raw photo.
        mainPhoto = Optional.<String>fromNullable( ( photo.isPresent() )
            ? Model.files().filePathOrUrl( photo.get().asDocument() )
            : null );
    }
    public Optional<PartChooserItem> sectionHeader()
    {
        return sectionHeader;
    }

    public void setSectionHeader( final Optional<PartChooserItem> sectionHeader )
    {
        this.sectionHeader = sectionHeader;
    }

    public long sectionNumber()
    {
        return section;
    }

    public String text()
    {
        return text;
    }

    public PartChooserItemType type()
    {
        return type;
    }

    @Override
    public String toString()
    {
        // The type name runs straight into the part's or theme's own text, for example "PART_ITEM"
        // followed by the part's toString. Header text is not printed.
        final StringBuilder string = new StringBuilder( type.name() );
        switch ( type )
        {
            case HEADER:
                break;

            case PART_ITEM:
                string.append( part );
                break;

            case THEME_ITEM:
                string.append( theme );
                break;

            case EMPTY:
                break;
        }
        return string.toString();
    }

    @Override
    public boolean equals( final Object object )
    {
        if ( null == object )
        {
            return false;
        }

        // Uses an exact class match, so an instance of a subclass never equals a PartChooserItem.
        if ( object.getClass() != PartChooserItem.class )
        {
            return false;
        }

        final PartChooserItem aPartChooserItem = ( PartChooserItem ) object;
        if ( ! this.type.equals( aPartChooserItem.type ) )
        {
            return false;
        }
        if ( this.section != aPartChooserItem.section )
        {
            return false;
        }
        // The header is itself a PartChooserItem, so this compares the header rows field by field
        // through this same method.
        if ( ! CommonUtils.equalsNullSafe( this.sectionHeader , aPartChooserItem.sectionHeader ) )
        {
            return false;
        }
        if ( ! CommonUtils.equalsNullSafe( this.text , aPartChooserItem.text ) )
        {
            return false;
        }
        if ( ! CommonUtils.equalsNullSafe( this.part , aPartChooserItem.part ) )
        {
            return false;
        }
        if ( ! CommonUtils.equalsNullSafe( this.theme , aPartChooserItem.theme ) )
        {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        // Folds in the same six fields that equals checks, so two equal rows get the same hash.
        return CommonUtils.hashCombine
        (
            CommonUtils.hashCombine
            (
                CommonUtils.hashCombine
                (
                    CommonUtils.hashCombine
                    (
                        CommonUtils.hashCombine
                        (
                            CommonUtils.hashCombine
                            (
                                0, type
                            ),
                            sectionHeader
                        ),
                        section
                    ),
                    part
                ),
                theme
            ),
            text
        );
    }

    @Override
    public int compareTo( final PartChooserItem that )
    {
        if ( this.section != that.section )
        {
            // Orders by section number alone, so a row in section 2 sorts before any row in
            // section 5, whatever its type.
            return ( this.section < that.section )
                ? -1
                : ( this.section == that.section ) ? 0 : 1;
        }

        // Within one section, rows are next ordered by the header they belong to, through the
        // shared Optional comparison helper.
        final int headerComparison = CommonUtils.compareOptionals( this.sectionHeader, that.sectionHeader );
        if ( headerComparison != 0 )
        {
            return headerComparison;
        }

        // Within a section, items of different types are ordered EMPTY < HEADER < PART_ITEM < THEME_ITEM
        if ( ! type.equals( that.type ) )
        {
            // Worked case: a HEADER row against a PART_ITEM row returns -1, and a THEME_ITEM row
            // against anything else reaches default and returns 1.
            switch ( this.type )
            {
                case EMPTY:
                    return -1;

                case HEADER:
                    return that.type.equals( PartChooserItemType.EMPTY )
                        ? 1
                        : -1;

                case PART_ITEM:
                    return that.type.equals( PartChooserItemType.THEME_ITEM )
                        ? -1
                        : 1;

                default:
                    return 1;
            }
        }

        switch ( type )
        {
            case PART_ITEM:
                // Rows of the same type defer to the natural ordering of their parts or themes.
                return this.part().compareTo( that.part() );

            case THEME_ITEM:
                return this.theme().compareTo( that.theme() );

            // Empty and header rows of the same section and header compare as 0, even when their
            // header text differs.
            case EMPTY:
            case HEADER:
            default:
                return 0;
        }
    }
}
