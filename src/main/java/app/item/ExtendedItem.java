/*
 * Stores a flat set of independent text, number and flag fields on top of BaseItem's id and file
 * data; every getter returns only what its own setter last stored, and no setter reads or changes
 * another field. Nothing is derived or validated, so any order of setter calls leaves the same
 * result. Unset fields read null, 0 or false.
 */
package app.item;

public class ExtendedItem extends BaseItem {
    private String group;
    private int level;
    private int rating;
    private boolean locked;
    /**
     * Dirty changes only through setDirty; no other setter marks it, so callers must set it
     * themselves after edits.
     */
    private boolean dirty;
    private String header;
    private int depth;
    private int height;
    private int weight;
    private String footer;
    private int total;
    private String caption;
    private String subtitle;
    private String tag;
    private String prefix;
    private String suffix;
    private String code;
    private boolean hidden;
    private int slot;
    private String alias;
    private int span;
    private boolean archived;
    /**
     * Start and end are separate ints with no ordering check; start 5 and end 2 are both kept as
     * given.
     */
    private int start;
    private int end;
    private boolean editable;
    private boolean shown;
    private String hint;
    private String extra;
    private String remark;
    private String comment;
    /**
     * Position and extent are set to 0 explicitly, the same value Java would give, so they read 0
     * before any setter runs.
     */
    private int position = 0;
    private int extent = 0;

    /**
     * Only id, download type and file name are set here; every field of this class keeps its
     * default until set.
     */
    public ExtendedItem (long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }

    /**
     * Hidden and shown are separate flags, so both can be true at once; neither setter touches the
     * other.
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getHeader() {
        return this.header;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setSpan(int span) {
        this.span = span;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public String getGroup() {
        return this.group;
    }

    /**
     * Total is not computed from other ints; setting weight 3 and height 4 leaves total at
     * whatever setTotal stored, 0 if never set.
     */
    public void setTotal(int total) {
        this.total = total;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }


    public String getCaption() {
        return this.caption;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTag() {
        return this.tag;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Locked does not gate any setter: after setLocked(true), setters in this class still
     * overwrite their fields.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getComment() {
        return this.comment;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public String getFooter() {
        return this.footer;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getHint() {
        return this.hint;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    /**
     * Extent has no relation to start, end or span; setting extent 10 leaves them unchanged.
     */
    public void setExtent(int extent) {
        this.extent = extent;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    /**
     * Editable, like locked, is stored only; no method here reads it before writing.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public int getHeight() {
        return this.height;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public int getSpan() {
        return this.span;
    }

    /**
     * Position takes any int, negative included.
     */
    public void setPosition(int position) {
        this.position = position;
    } 

    public int getWeight() {
        return this.weight;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public String getAlias() {
        return this.alias;
    }

    public int getSlot() {
        return this.slot;
    }

    public int getTotal() {
        return this.total;
    }

    public String getRemark() {
        return this.remark;
    }

    public String getCode() {
        return this.code;
    }

    public String getSuffix() {
        return this.suffix;
    }

    public String getExtra() {
        return this.extra;
    }

    public int getDepth() {
        return this.depth;
    }

    public int getLevel() {
        return this.level;
    }

    public int getRating() {
        return this.rating;
    }

    public int getExtent() {
        return this.extent;
    }

    public int getEnd() {
        return this.end;
    }

    public int getPosition() {
        return this.position;
    }

    public int getStart() {
        return this.start;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public boolean isArchived() {
        return this.archived;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public boolean isShown() {
        return this.shown;
    }

    public boolean isEditable() {
        return this.editable;
    }

    /**
     * Setting dirty to false does not undo or reset any other field.
     */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setGroup(String group) {
        this.group = group;
    }
}
