/*
 * Reads one named field from a Version object, with the field chosen by a fixed integer index
 * fixed when the instance is built. The public static constants are the shared instances, and each
 * is built with the index of the switch case that reads the field it is named after. A caller
 * passes a Version to invoke, which switches on index, casts the argument, and returns that
 * field's value as an Object. The instances hold no other state, and invoke never writes to the
 * Version it reads.
 */
package unnamed;

import com.talrerel.osmose.core.model.objects.server.Version;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * One-argument function returning a single flag of a {@link Version}; each shared instance reads the flag it is named after.
 */
public final class VersionFlagGetter extends Lambda implements Function1 {
    /**
     * Each constant's constructor argument must equal the case number that reads its field. For
     * example, enableProApp is built with 11, and case 11 returns version12.enableProApp. Changing
     * one number without the matching case makes the constant read a different field.
     */
    public static final VersionFlagGetter displayProjects = new VersionFlagGetter(0);
    public static final VersionFlagGetter displaySecondaryButton = new VersionFlagGetter(1);
    public static final VersionFlagGetter displayWebLinkIn3d = new VersionFlagGetter(2);
    public static final VersionFlagGetter displayWip = new VersionFlagGetter(3);
    public static final VersionFlagGetter enableArOnRooms = new VersionFlagGetter(4);
    public static final VersionFlagGetter enableDefaultShadeCategory = new VersionFlagGetter(5);
    public static final VersionFlagGetter enableI3dbVersion = new VersionFlagGetter(6);
    public static final VersionFlagGetter enableInteractiveMenu = new VersionFlagGetter(7);
    public static final VersionFlagGetter enableMultimeuble = new VersionFlagGetter(8);
    public static final VersionFlagGetter enableMultimeubleWithoutRoom = new VersionFlagGetter(9);
    public static final VersionFlagGetter enablePoiHiding = new VersionFlagGetter(10);
    public static final VersionFlagGetter enableProApp = new VersionFlagGetter(11);
    public static final VersionFlagGetter enableUserCaptures = new VersionFlagGetter(12);
    /**
     * From index 13 on, the constants are display flags again, after the enable flags at 4 through
     * 12, so the order follows the index values and not the names.
     */
    public static final VersionFlagGetter displayAdvancedSettings = new VersionFlagGetter(13);
    public static final VersionFlagGetter displayCart = new VersionFlagGetter(14);
    public static final VersionFlagGetter displayMainCategories = new VersionFlagGetter(15);
    public static final VersionFlagGetter displayPoic = new VersionFlagGetter(16);
    public static final VersionFlagGetter displayPoii = new VersionFlagGetter(17);
    public static final VersionFlagGetter displayPrimaryButton = new VersionFlagGetter(18);

    /**
     * The only per-instance state, set once by the constructor. Values 0 to 18 each select one
     * field, and any other value falls through to the default branch of invoke.
     */
    public final int index;

    /**
     * super(1) tells the Kotlin Lambda base class that this function takes one argument, matching
     * Function1. The constructor is public and checks nothing, so callers can build instances with
     * indexes that have no case.
     */
    public VersionFlagGetter(int initialState) {
        super(1);
        this.index = initialState;
    }

    @Override
    public final Object invoke(Object obj) {
        // The switch runs on every call. Only one case runs for a given instance, since index
        // never changes after construction.
        switch (this.index) {
            case 0:
                // The cast succeeds for null, so a null argument reaches the null check below. A
                // non-null argument of another type fails here with a ClassCastException before
                // any field is read.
                Version version = (Version) obj;
                if (version != null) {
                    // The field value is returned as Object. Callers must cast it back to the
                    // field's type themselves.
                    return version.displayProjects;
                }
                // Null input never yields a flag value. The label "oldVersion" is passed to Intrinsics.throwJavaNpe,
                // and if that call returns, "throw null" still ends the call with a
                // NullPointerException. Every case follows this same pattern.
                Intrinsics.throwJavaNpe("oldVersion");
                throw null;
            // From here on, each case repeats case 0 with the next field. Only the field name
            // differs between cases.
            case 1:
                Version version2 = (Version) obj;
                if (version2 != null) {
                    return version2.displaySecondaryButton;
                }
                Intrinsics.throwJavaNpe("oldVersion");
                throw null;
            case 2:
                Version version3 = (Version) obj;
                if (version3 != null) {
                    return version3.displayWebLinkIn3d;
                }
                Intrinsics.throwJavaNpe("oldVersion");
                throw null;
            case 3:
                Version version4 = (Version) obj;
                if (version4 != null) {
                    return version4.displayWip;
                }
                Intrinsics.throwJavaNpe("oldVersion");
                throw null;
            case 4:
                Version version5 = (Version) obj;
                if (version5 != null) {
                    return version5.enableArOnRooms;
                }
                Intrinsics.throwJavaNpe("oldVersion");
                throw null;
            case 5:
                Version version6 = (Version) obj;
                if (version6 != null) {
                    return version6.enableDefaultShadeCategory;
                }
                Intrinsics.throwJavaNpe("oldVersion");
                throw null;
            case 6:
                Version version7 = (Version) obj;
                if (version7 != null) {
                    return version7.enableI3dbVersion;
                }
                Intrinsics.throwJavaNpe("oldVersion");
                throw null;
            case 7:
                Version version8 = (Version) obj;
                if (version8 != null) {
                    return version8.enableInteractiveMenu;
                }
                Intrinsics.throwJavaNpe("oldVersion");
                throw null;
            case 8:
                Version version9 = (Version) obj;
                if (version9 != null) {
                    return version9.enableMultimeuble;
                }
                Intrinsics.throwJavaNpe("oldVersion");
                throw null;
            case 9:
                Version version10 = (Version) obj;
                if (version10 != null) {
                    return version10.enableMultimeubleWithoutRoom;
                }
                Intrinsics.throwJavaNpe("oldVersion");
                throw null;
            case 10:
                Version version11 = (Version) obj;
                if (version11 != null) {
                    return version11.enablePoiHiding;
                }
                Intrinsics.throwJavaNpe("oldVersion");
                throw null;
            case 11:
                Version version12 = (Version) obj;
                if (version12 != null) {
                    return version12.enableProApp;
                }
                Intrinsics.throwJavaNpe("oldVersion");
                throw null;
            case 12:
                Version version13 = (Version) obj;
                if (version13 != null) {
                    return version13.enableUserCaptures;
                }
                Intrinsics.throwJavaNpe("oldVersion");
                throw null;
            case 13:
                Version version14 = (Version) obj;
                if (version14 != null) {
                    return version14.displayAdvancedSettings;
                }
                Intrinsics.throwJavaNpe("oldVersion");
                throw null;
            case 14:
                Version version15 = (Version) obj;
                if (version15 != null) {
                    return version15.displayCart;
                }
                Intrinsics.throwJavaNpe("oldVersion");
                throw null;
            case 15:
                Version version16 = (Version) obj;
                if (version16 != null) {
                    return version16.displayMainCategories;
                }
                Intrinsics.throwJavaNpe("oldVersion");
                throw null;
            case 16:
                Version version17 = (Version) obj;
                if (version17 != null) {
                    return version17.displayPoic;
                }
                Intrinsics.throwJavaNpe("oldVersion");
                throw null;
            case 17:
                Version version18 = (Version) obj;
                if (version18 != null) {
                    return version18.displayPoii;
                }
                Intrinsics.throwJavaNpe("oldVersion");
                throw null;
            // This is the highest index in use. Adding a flag means adding a constant with index
            // 19 and a matching case 19 here; otherwise the new constant lands in default.
            case 18:
                Version version19 = (Version) obj;
                if (version19 != null) {
                    return version19.displayPrimaryButton;
                }
                Intrinsics.throwJavaNpe("oldVersion");
                throw null;
            default:
                // Reached when index lies outside 0 to 18, for example with new
                // VersionFlagGetter(19). In that case "throw null" throws a NullPointerException
                // without calling Intrinsics.throwJavaNpe, so no "oldVersion" label is given, and
                // this happens whatever the argument is, even a valid Version.
                throw null;
        }
    }
}
