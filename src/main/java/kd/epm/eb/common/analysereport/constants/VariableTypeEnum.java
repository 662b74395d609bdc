package kd.epm.eb.common.analysereport.constants;

/**
 * Kinds of analysis report variables, with the store entity that holds them.
 */
public enum VariableTypeEnum {
    /** A period parameter: name and offset. */
    Parameter("eb_periodparam");

    private final String metadata;

    VariableTypeEnum(String metadata) {
        this.metadata = metadata;
    }

    public String getMetadata() {
        return metadata;
    }
}
