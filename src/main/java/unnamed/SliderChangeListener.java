/*
 * Applies a settings slider change for luminosity (mode 0), contrast (mode 1) or saturation (mode
 * 2). Each call stores the value as a float preference through the owning SettingsControllerImpl's
 * activity and tells the controller's settings listener which slider moved. It asks the
 * AppComponent to apply the new value only when the component reports it has started. The
 * preference is written whether or not the component has started; only the apply step waits for
 * it.
 */
package unnamed;

import app.analytics.ServiceLocator;
import app.catalog.categories.AppComponent;
import app.fields.switches.SettingsController;
import app.catalog.controller.SettingsControllerImpl;
import app.settings.item.SliderItem;
import app.preferences2.AppPreferences;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SliderChangeListener extends Lambda implements Function2 {
    public final int mode;
    public final Object owner;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.mode;
        if (i == 0) {
            SliderItem sliderItem = (SliderItem) obj;
            // The value arrives as any Number and is read as a double.
            double value = ((Number) obj2).doubleValue();
            if (sliderItem == null) {
                Intrinsics.throwJavaNpe("slider");
                throw null;
            }
            // Narrowing to float rounds to the nearest float; for example, 0.1 is stored as about
            // 0.100000001.
            AppPreferences.INSTANCE.setFloatAppParameter(((SettingsControllerImpl) this.owner).getActivity(), "LUMINOSITY_VALUE", (float) value);
            // The settings listener is optional; when it is null, the change is still stored and
            // applied.
            SettingsController.SettingsListener settingsListener = ((SettingsControllerImpl) this.owner).settingsListener;
            if (settingsListener != null) {
                settingsListener.onSliderChanged(sliderItem);
            }
            // applyLuminosity runs only when getStarted() returns true, so changes made before
            // start reach only the preferences.
            if (ServiceLocator.get(AppComponent.class).getStarted()) {
                ServiceLocator.get(AppComponent.class).applyLuminosity();
            }
            return Unit.INSTANCE;
        } else if (i == 1) {
            SliderItem sliderItem = (SliderItem) obj;
            double value = ((Number) obj2).doubleValue();
            if (sliderItem == null) {
                Intrinsics.throwJavaNpe("slider");
                throw null;
            }
            AppPreferences.INSTANCE.setFloatAppParameter(((SettingsControllerImpl) this.owner).getActivity(), "CONTRAST_VALUE", (float) value);
            SettingsController.SettingsListener settingsListener = ((SettingsControllerImpl) this.owner).settingsListener;
            if (settingsListener != null) {
                settingsListener.onSliderChanged(sliderItem);
            }
            if (ServiceLocator.get(AppComponent.class).getStarted()) {
                ServiceLocator.get(AppComponent.class).applyContrast();
            }
            return Unit.INSTANCE;
        } else if (i == 2) {
            SliderItem sliderItem = (SliderItem) obj;
            double value = ((Number) obj2).doubleValue();
            if (sliderItem == null) {
                Intrinsics.throwJavaNpe("slider");
                throw null;
            }
            AppPreferences.INSTANCE.setFloatAppParameter(((SettingsControllerImpl) this.owner).getActivity(), "SATURATION_VALUE", (float) value);
            SettingsController.SettingsListener settingsListener = ((SettingsControllerImpl) this.owner).settingsListener;
            if (settingsListener != null) {
                settingsListener.onSliderChanged(sliderItem);
            }
            if (ServiceLocator.get(AppComponent.class).getStarted()) {
                ServiceLocator.get(AppComponent.class).applySaturation();
            }
            return Unit.INSTANCE;
        } else {
            // Modes outside 0 to 2 throw a NullPointerException.
            throw null;
        }
    }

    public SliderChangeListener(int mode, Object owner) {
        // super(2) declares the arity: the slider and its value.
        super(2);
        this.mode = mode;
        this.owner = owner;
    }
}
