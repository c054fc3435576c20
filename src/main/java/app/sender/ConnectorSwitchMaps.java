/*
 * Translates CartProcessManager.Step and ProjectSendType constants into small case numbers, keyed
 * by ordinal, so a switch can branch on an int. Both tables are filled once, by static
 * initializers, when the class is first initialized.
 */
package app.sender;

import app.furniture.projects.ProjectSendType;
import app.recap.process.CartProcessManager;

// Maps enum ordinals to the case indices used by switch statements.
public final class ConnectorSwitchMaps
{
    /**
     * Sized from Step.values() so any Step ordinal is a valid index. A constant not assigned below
     * keeps 0, the default for a new int array, and so matches no numbered case. For example,
     * PDF_MAIL reads stepSwitchMap[PDF_MAIL.ordinal()] and gets 7.
     */
    public static final int[] stepSwitchMap = new int[CartProcessManager.Step.values().length];

    static
    {
        stepSwitchMap[CartProcessManager.Step.CONNECTOR.ordinal()] = 1;
        stepSwitchMap[CartProcessManager.Step.CONNECTOR_RESULT_URL.ordinal()] = 2;
        stepSwitchMap[CartProcessManager.Step.SPI_CONNECTOR.ordinal()] = 3;
        stepSwitchMap[CartProcessManager.Step.SPI_OPENING.ordinal()] = 4;
        stepSwitchMap[CartProcessManager.Step.END.ordinal()] = 5;
        stepSwitchMap[CartProcessManager.Step.PASSWORD_POPUP.ordinal()] = 6;
        stepSwitchMap[CartProcessManager.Step.PDF_MAIL.ordinal()] = 7;
        stepSwitchMap[CartProcessManager.Step.QUOTE_FORM.ordinal()] = 8;
        stepSwitchMap[CartProcessManager.Step.PRINT_MAIL.ordinal()] = 9;
        stepSwitchMap[CartProcessManager.Step.SEND_MAIL.ordinal()] = 10;
        stepSwitchMap[CartProcessManager.Step.SEND_TO_WEBVIEW.ordinal()] = 11;
    }

    public static final int[] projectSendTypeSwitchMap = new int[ProjectSendType.values().length];

    static
    {
        projectSendTypeSwitchMap[ProjectSendType.QUOTE_FORM.ordinal()] = 1;
        projectSendTypeSwitchMap[ProjectSendType.MAIL_WITH_PDF.ordinal()] = 2;
        projectSendTypeSwitchMap[ProjectSendType.PRINT.ordinal()] = 3;
    }
}
