/*
 * Describes one filter rule by type, value, priority, flags and an optional matcher. copyFrom
 * copies the fields and builds a fresh matcher of the class named by the type, and toKey
 * concatenates everything into one string. Types are compared case-insensitively as "regex" or
 * "range"; any other type has no matcher.
 */
package unnamed;

public class FilterRule
{
    public String type;
    public String value;
    public FilterMatcher filter;
    public int priority;
    public int flags;
    
    public FilterRule() {
        this.type = "";
        this.value = "";
        this.priority = 0;
        this.flags = 4;
        this.filter = null;
    }
    
    /**
     * The source must be non-null with a non-null type. The matcher is never shared: a regex or
     * range type gets a new RegexFilter or RangeFilter filled from the source's matcher, and any
     * other type leaves filter null.
     */
    public void copyFrom(final FilterRule filterRule) {
        this.priority = filterRule.priority;
        this.flags = filterRule.flags;
        this.type = filterRule.type;
        this.value = filterRule.value;
        this.filter = null;
        if (this.type.equalsIgnoreCase("regex")) {
            this.filter = new RegexFilter();
            ((RegexFilter)this.filter).copyFrom(filterRule.filter);
        }
        else if (this.type.equalsIgnoreCase("range")) {
            this.filter = new RangeFilter();
            ((RangeFilter)this.filter).copyFrom(filterRule.filter);
        }
    }
    
    /**
     * Fields are joined without separators, for example type "regex", value "a.*", priority 2 and
     * flags 4 give "regexa.*24", followed by the matcher's own key when a matcher is present.
     */
    public String toKey() {
        String key = "" + this.type;
        key = key + this.value;
        key = key + String.valueOf(this.priority);
        key = key + String.valueOf(this.flags);
        if (this.filter != null) {
            if (this.type.equalsIgnoreCase("regex")) {
                key = key + ((RegexFilter)this.filter).toKey();
            }
            else if (this.type.equalsIgnoreCase("range")) {
                key = key + ((RangeFilter)this.filter).toKey();
            }
        }
        return key;
    }
}
