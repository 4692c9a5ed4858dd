/*
 * Describes one table column: its name, a constraint code that sets its SQL type and how values
 * are read and bound, and a type code that picks which mapping sqlType applies. CisRecordStore and
 * ServiceDbHelper build their create, select and insert statements from arrays of these.
 */
package app.calldb;

public final class ColumnDef {
    public final int constraint;
    public final String name;
    public final int type;

    public ColumnDef(String name, int constraint, int type) {
        this.type = type;
        this.name = name;
        this.constraint = constraint;
    }

    /**
     * Sets type 2, so sqlType uses the default branch, the only one that also accepts constraints
     * 3 and 4; the parameter order differs from the other constructor.
     */
    public ColumnDef(int constraint, String name) {
        this.type = 2;
        this.constraint = constraint;
        this.name = name;
    }

    /**
     * Maps the constraint to a column type: 0 gives "text", and 1 and 2 give "integer". Under the
     * default branch, 3 and 4 also give "integer", and any other code gives null. For example,
     * ("request_time", 1, 0) gives "integer", ("x", 3, 0) gives null, and (3, "x") gives
     * "integer".
     */
    public final String sqlType() {
        switch (this.type) {
            case 0:
                int cisConstraint = this.constraint;
                String cisSqlType = "text";
                if (cisConstraint != 0) {
                    if (cisConstraint == 1) {
                        cisSqlType = "integer";
                    } else if (cisConstraint == 2) {
                        cisSqlType = "integer";
                    } else {
                        cisSqlType = null;
                    }
                }
                return cisSqlType;
            case 1:
                int mnpConstraint = this.constraint;
                String mnpSqlType = "text";
                if (mnpConstraint != 0) {
                    if (mnpConstraint == 1) {
                        mnpSqlType = "integer";
                    } else if (mnpConstraint == 2) {
                        mnpSqlType = "integer";
                    } else {
                        mnpSqlType = null;
                    }
                }
                return mnpSqlType;
            default:
                int otherConstraint = this.constraint;
                String otherSqlType = "text";
                if (otherConstraint != 0) {
                    if (otherConstraint == 1) {
                        otherSqlType = "integer";
                    } else if (otherConstraint == 2) {
                        otherSqlType = "integer";
                    } else if (otherConstraint == 3) {
                        otherSqlType = "integer";
                    } else if (otherConstraint == 4) {
                        otherSqlType = "integer";
                    } else {
                        otherSqlType = null;
                    }
                }
                return otherSqlType;
        }
    }
}
