package unnamed;

public class NullAction extends NullActionBase {}
