package app.calldb;

/**
 * constraint selects the SQL storage class: 0 maps to "text" and 1 and 2 to "integer" for every
 * type, while type values other than 0 and 1 also map 3 and 4 to "integer".
 */
public final class ColumnDef {
    public final int constraint;
    public final String name;
    public final int type;

    public ColumnDef(String str, int constraint, int type) {
        this.type = type;
        this.name = str;
        this.constraint = constraint;
    }

    /**
     * Uses type 2, the only branch of sqlType that accepts constraints 3 and 4.
     */
    public ColumnDef(int constraint, String str) {
        this.type = 2;
        this.constraint = constraint;
        this.name = str;
    }

    /**
     * Any other constraint returns null, which a StringBuilder caller appends as the word "null".
     */
    public final String sqlType() {
        switch (this.type) {
            case 0:
                int i = this.constraint;
                String str = "text";
                if (i != 0) {
                    if (i == 1) {
                        str = "integer";
                    } else if (i == 2) {
                        str = "integer";
                    } else {
                        str = null;
                    }
                }
                return str;
            case 1:
                int i2 = this.constraint;
                String str2 = "text";
                if (i2 != 0) {
                    if (i2 == 1) {
                        str2 = "integer";
                    } else if (i2 == 2) {
                        str2 = "integer";
                    } else {
                        str2 = null;
                    }
                }
                return str2;
            default:
                int i3 = this.constraint;
                String str3 = "text";
                if (i3 != 0) {
                    if (i3 == 1) {
                        str3 = "integer";
                    } else if (i3 == 2) {
                        str3 = "integer";
                    } else if (i3 == 3) {
                        str3 = "integer";
                    } else if (i3 == 4) {
                        str3 = "integer";
                    } else {
                        str3 = null;
                    }
                }
                return str3;
        }
    }
}
