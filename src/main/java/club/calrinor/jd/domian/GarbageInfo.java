/*
 * Holds one recognised item: its name, category, city and confidence. The service fills it from a
 * JSON element via toBean, matching field names to JSON keys. It relies on confidence starting at
 * 0 rather than null. equals, hashCode and toString all cover the same six fields.
 */
package club.calrinor.jd.domian;

/**
 * <p>垃圾识别类</p>
 */
public class GarbageInfo {

    /**
     * 可识别垃圾全名
     */
    private String garbageName;

    /**
     * 垃圾分类
     */
    private String cateName;

    /**
     * 城市id
     */
    private String cityId;

    /**
     * 垃圾分类地区
     */
    private String cityName;

    /**
     * 描述
     */
    private String ps;

    /**
     * 置信度
     */
    private Double confidence = 0D;


    public String getGarbageName() {
        return this.garbageName;
    }

    public String getCateName() {
        return this.cateName;
    }

    public String getCityId() {
        return this.cityId;
    }

    public String getCityName() {
        return this.cityName;
    }

    public String getPs() {
        return this.ps;
    }

    /**
     * Returns the boxed value, which is null if setConfidence was given null, so callers that
     * unbox it must allow for that.
     */
    public Double getConfidence() {
        return this.confidence;
    }

    public void setGarbageName(String garbageName) {
        this.garbageName = garbageName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setPs(String ps) {
        this.ps = ps;
    }

    public void setConfidence(Double confidence) {
        this.confidence = confidence;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof GarbageInfo)) return false;
        final GarbageInfo other = (GarbageInfo) o;
        // The check runs in the other object's direction, so a subclass that narrows canEqual is
        // never equal to a plain GarbageInfo, and equality stays symmetric.
        if (!other.canEqual(this)) return false;
        final Object this$garbageName = this.getGarbageName();
        final Object other$garbageName = other.getGarbageName();
        if (this$garbageName == null ? other$garbageName != null : !this$garbageName.equals(other$garbageName))
            return false;
        final Object this$cateName = this.getCateName();
        final Object other$cateName = other.getCateName();
        if (this$cateName == null ? other$cateName != null : !this$cateName.equals(other$cateName)) return false;
        final Object this$cityId = this.getCityId();
        final Object other$cityId = other.getCityId();
        if (this$cityId == null ? other$cityId != null : !this$cityId.equals(other$cityId)) return false;
        final Object this$cityName = this.getCityName();
        final Object other$cityName = other.getCityName();
        if (this$cityName == null ? other$cityName != null : !this$cityName.equals(other$cityName)) return false;
        final Object this$ps = this.getPs();
        final Object other$ps = other.getPs();
        if (this$ps == null ? other$ps != null : !this$ps.equals(other$ps)) return false;
        // Double.equals is used rather than ==, so two NaN confidences count as equal and 0.0
        // differs from -0.0, which matches Double.hashCode and keeps equals and hashCode
        // consistent.
        final Object this$confidence = this.getConfidence();
        final Object other$confidence = other.getConfidence();
        if (this$confidence == null ? other$confidence != null : !this$confidence.equals(other$confidence))
            return false;
        return true;
    }

    /**
     * Subclasses that add state override this to return true only for their own type.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof GarbageInfo;
    }

    @Override
    public int hashCode() {
        // Each field folds in as result * 59 + fieldHash, with 43 standing for null. For example,
        // a null garbageName turns the starting 1 into 1 * 59 + 43 = 102.
        final int PRIME = 59;
        int result = 1;
        final Object $garbageName = this.getGarbageName();
        // Overflow simply wraps around in int arithmetic, which is harmless for a hash.
        result = result * PRIME + ($garbageName == null ? 43 : $garbageName.hashCode());
        final Object $cateName = this.getCateName();
        result = result * PRIME + ($cateName == null ? 43 : $cateName.hashCode());
        final Object $cityId = this.getCityId();
        result = result * PRIME + ($cityId == null ? 43 : $cityId.hashCode());
        final Object $cityName = this.getCityName();
        result = result * PRIME + ($cityName == null ? 43 : $cityName.hashCode());
        final Object $ps = this.getPs();
        result = result * PRIME + ($ps == null ? 43 : $ps.hashCode());
        final Object $confidence = this.getConfidence();
        result = result * PRIME + ($confidence == null ? 43 : $confidence.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints null fields as the word null, and the confidence as its boxed Double text.
        return "GarbageInfo(garbageName=" + this.getGarbageName() + ", cateName=" + this.getCateName() + ", cityId=" + this.getCityId() + ", cityName=" + this.getCityName() + ", ps=" + this.getPs() + ", confidence=" + this.getConfidence() + ")";
    }

}
