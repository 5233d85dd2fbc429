// Stand-in for LitePal's ClusterQuery (org.litepal.crud): a query built from where/order
// calls and run by find(). Written from this project's callers.
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {

    String[] mConditions;
    String mOrderBy;

    ClusterQuery() {
    }

    /** conditions[0] is the where clause with '?' placeholders, the rest are its values. */
    public ClusterQuery where(String... conditions) {
        mConditions = conditions;
        return this;
    }

    public ClusterQuery order(String column) {
        mOrderBy = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        String selection = null;
        String[] args = null;
        if (mConditions != null && mConditions.length > 0) {
            selection = mConditions[0];
            args = new String[mConditions.length - 1];
            System.arraycopy(mConditions, 1, args, 0, args.length);
        }
        return DataSupport.query(modelClass, selection, args, mOrderBy);
    }
}
