/*
 * Stores one tuning value for the translation and rotation filters each time a settings control
 * reports a change. It then tells the owning SettingsControllerImpl to notify its post-renderer
 * settings listener. The mode picks the preference key: 0 translation beta, 1 translation dcutoff,
 * 2 rotation mincutoff, 3 rotation beta, 4 rotation dcutoff, 5 translation mincutoff. The write
 * comes before the notification, so listeners are told only after the setting has been handed to
 * the preferences.
 */
package unnamed;

import android.content.Context;

import app.catalog.controller.SettingsControllerImpl;
import app.preferences.CustomAppPreferences;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class FilterCutoffChangeListener extends Lambda implements Function2 {
    public final int mode;
    public final Object owner;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                Context ctx = (Context) obj;
                // The second argument may be any Number and is widened to double; for example, an
                // Integer 2 is stored as 2.0.
                double doubleValue = ((Number) obj2).doubleValue();
                // The null check on the context runs after unboxing, so a null value throws from
                // doubleValue() before a null context is reported.
                if (ctx == null) {
                    Intrinsics.throwJavaNpe("context");
                    throw null;
                }
                // The key string is fixed per mode and must match, character for character,
                // wherever this setting is read back.
                CustomAppPreferences.Companion.setDoubleSetting(ctx, doubleValue, "TRANSLATION_FILTER_BETA");
                ((SettingsControllerImpl) this.owner).notifyPostRendererSettingsListener();
                // Unit.INSTANCE is returned because Function2 needs an Object result.
                return Unit.INSTANCE;
            case 1:
                Context ctx2 = (Context) obj;
                double doubleValue2 = ((Number) obj2).doubleValue();
                if (ctx2 == null) {
                    Intrinsics.throwJavaNpe("context");
                    throw null;
                }
                CustomAppPreferences.Companion.setDoubleSetting(ctx2, doubleValue2, "TRANSLATION_FILTER_DCUTOFF");
                ((SettingsControllerImpl) this.owner).notifyPostRendererSettingsListener();
                return Unit.INSTANCE;
            case 2:
                Context ctx3 = (Context) obj;
                double doubleValue3 = ((Number) obj2).doubleValue();
                if (ctx3 == null) {
                    Intrinsics.throwJavaNpe("context");
                    throw null;
                }
                CustomAppPreferences.Companion.setDoubleSetting(ctx3, doubleValue3, "ROTATION_FILTER_MINCUTOFF");
                ((SettingsControllerImpl) this.owner).notifyPostRendererSettingsListener();
                return Unit.INSTANCE;
            case 3:
                Context ctx4 = (Context) obj;
                double doubleValue4 = ((Number) obj2).doubleValue();
                if (ctx4 == null) {
                    Intrinsics.throwJavaNpe("context");
                    throw null;
                }
                CustomAppPreferences.Companion.setDoubleSetting(ctx4, doubleValue4, "ROTATION_FILTER_BETA");
                ((SettingsControllerImpl) this.owner).notifyPostRendererSettingsListener();
                return Unit.INSTANCE;
            case 4:
                Context ctx5 = (Context) obj;
                double doubleValue5 = ((Number) obj2).doubleValue();
                if (ctx5 == null) {
                    Intrinsics.throwJavaNpe("context");
                    throw null;
                }
                CustomAppPreferences.Companion.setDoubleSetting(ctx5, doubleValue5, "ROTATION_FILTER_DCUTOFF");
                ((SettingsControllerImpl) this.owner).notifyPostRendererSettingsListener();
                return Unit.INSTANCE;
            case 5:
                Context ctx6 = (Context) obj;
                double doubleValue6 = ((Number) obj2).doubleValue();
                if (ctx6 == null) {
                    Intrinsics.throwJavaNpe("context");
                    throw null;
                }
                CustomAppPreferences.Companion.setDoubleSetting(ctx6, doubleValue6, "TRANSLATION_FILTER_MINCUTOFF");
                ((SettingsControllerImpl) this.owner).notifyPostRendererSettingsListener();
                return Unit.INSTANCE;
            // Modes outside 0 to 5 throw a NullPointerException.
            default:
                throw null;
        }
    }

    public FilterCutoffChangeListener(int mode, Object owner) {
        // super(2) declares the arity: a Context and a Number.
        super(2);
        this.mode = mode;
        this.owner = owner;
    }
}
