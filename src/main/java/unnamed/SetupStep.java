package unnamed;

/**
 * The steps of the first-run setup wizard in their order; AppSetupWnd.StepViewModel moves through
 * them, skipping the steps that are not needed.
 */
public enum SetupStep {
    GET_STARTED,
    SHOW_DESC,
    SHOW_DESC_DONE,
    REQUEST_PERMISSION,
    REQUEST_PERMISSION_DONE
}
