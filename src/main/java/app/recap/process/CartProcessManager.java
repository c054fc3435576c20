/*
 * Tracks a cart-sending flow as a fixed sequence of steps, plus the data gathered along it. start
 * picks one of the static step arrays from the send type, resets the index and returns the first
 * step. Each advance then moves one step on until END. restore reads the email, form result, quote
 * id, step index and emptied flag back from a Bundle. The steps array and the two Action sources
 * are set only by start, so start must run before advance.
 */
package app.recap.process;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult;

import app.fields.switches.BaseController;
import app.function.Action;
import app.furniture.projects.ProjectSendType;

public class CartProcessManager {

    public final String emptyingKey;
    public final String stepKey;
    public final String emailKey;
    public final String formResultKey;
    public final String quoteIdKey;

    public Step[] steps;
    public int stepIndex;
    public boolean cartEmptied;

    @Nullable
    public String email;
    @Nullable
    public Action firstSource;
    @Nullable
    public Action secondSource;
    @Nullable
    public SenderFormResult formResult;
    @Nullable
    public String quoteId;

    public static final Step[] connectorSteps = {
        Step.CONNECTOR, Step.CONNECTOR_RESULT_URL,
    };
    public static final Step[] sendMailSteps = {
        Step.SEND_MAIL,
    };
    public static final Step[] printMailSteps = {
        Step.PRINT_MAIL,
    };
    public static final Step[] pdfMailSteps = {
        Step.PDF_MAIL,
    };

    public static final Step[] quoteFormSteps = {
            Step.QUOTE_FORM, Step.SEND_MAIL
    };

    public static final Step[] webViewSteps = {
            Step.SEND_TO_WEBVIEW
    };

    public static final Step[] spiSteps = {
            Step.QUOTE_FORM, Step.SPI_CONNECTOR, Step.SPI_OPENING
    };

    public enum Step {
        CONNECTOR, CONNECTOR_RESULT_URL, END, PASSWORD_POPUP, PDF_MAIL,
        PRINT_MAIL, QUOTE_FORM, SEND_MAIL, SEND_TO_WEBVIEW, SPI_CONNECTOR,
        SPI_OPENING
    }

    /**
     * Each Bundle key is prefixed with the placement's string form, so managers for different
     * placements can share one Bundle without their keys clashing.
     */
    public CartProcessManager(BaseController.ControllerPlacement controllerPlacement) {
        this.stepKey = controllerPlacement + "CartProcessManagerStep";
        this.emptyingKey = controllerPlacement + "CartProcessManagerCartEmptying";
        this.emailKey = controllerPlacement + "CartProcessManagerEmail";
        this.formResultKey = controllerPlacement + "CartProcessManagerFormResult";
        this.quoteIdKey = controllerPlacement + "CartProcessManagerQuoteIdentified";
    }

    /**
     * A null Bundle leaves every field unchanged, and an absent key gives null, 0 or false. The
     * steps array and the Action sources are not restored here.
     */
    public void restore(@Nullable Bundle savedInstanceState) {

        if (savedInstanceState != null) {

            email = savedInstanceState.getString(emailKey, null);
            formResult = (SenderFormResult) savedInstanceState.getSerializable(formResultKey);
            quoteId = savedInstanceState.getString(quoteIdKey, null);
            stepIndex = savedInstanceState.getInt(stepKey, 0);
            cartEmptied = savedInstanceState.getBoolean(emptyingKey, false);
        }
    }

    /**
     * An ordinal with no case, such as 0 or 2, throws. For example, ordinal 6 selects QUOTE_FORM
     * then SEND_MAIL and returns QUOTE_FORM.
     */
    public Step start(ProjectSendType type, Action firstSource, Action secondSource) {

        // Step sequence chosen by the sender version's ordinal
        switch (type.ordinal()) {
            default:
                throw new IllegalArgumentException(
                        "Unsuported sender version : " + type.name()
                );

            case 3:
                this.steps = sendMailSteps;
                break;

            case 5:
                this.steps = printMailSteps;
                break;

            case 4:
                this.steps = pdfMailSteps;
                break;

            case 1:
                this.steps = connectorSteps;
                break;

            case 6:
                this.steps = quoteFormSteps;
                break;

            case 8:
                this.steps = webViewSteps;
                break;

            case 7:
                this.steps = spiSteps;
                break;
        }
        this.stepIndex = 0;
        this.firstSource = firstSource;
        this.secondSource = secondSource;
        return steps[stepIndex];
    }

    /**
     * With quoteFormSteps, the first advance reaches index 1 and returns SEND_MAIL. The second
     * reaches index 2, which is not below the length 2, so the index goes back to 0 and END is
     * returned. A further call would return SEND_MAIL again.
     */
    public Step advance() {
        stepIndex++;
        if (steps.length > stepIndex) return steps[stepIndex];
        stepIndex = 0;
        return Step.END;
    }

    public void setQuoteId(String quoteId) {
        this.quoteId = quoteId;
    }
}
