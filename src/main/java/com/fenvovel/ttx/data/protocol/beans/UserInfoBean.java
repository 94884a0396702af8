/*
 * Carries a user's profile as mutable fields with plain getters and setters, plus a few derived
 * reads. getFullNickName and getAliasPreferred combine nickName with alias, treating a null or
 * empty alias as absent. Third-party accounts live in two maps: thirdPartyCredential answers
 * hasBindSina and hasBindTCWeibo through the SINA and QQ constants, and thirdPartyUserName answers
 * getThirdPartyName. Both maps start empty, and the map and array getters hand out the stored
 * objects themselves, so callers that edit them change this bean.
 */
package com.fenvovel.ttx.data.protocol.beans;

import java.util.HashMap;
import java.util.Map;

public class UserInfoBean {
    /**
     * Key that hasBindSina looks up in thirdPartyCredential.
     */
    public static final String THIRD_PARTY_SINA = "SINA";
    /**
     * Key that hasBindTCWeibo looks up in thirdPartyCredential.
     */
    public static final String THIRD_PARTY_TENCENT = "QQ";
    private String[] photos;
    private boolean spamProtected;
    private boolean privateProtected;
    private boolean favoriteProtected;
    /**
     * A plain string property read by getHashCode; it has no tie to Object.hashCode, which this
     * class leaves as inherited.
     */
    private String hashCode;
    private String alias;
    private int sex;
    private String city;
    private String background;
    /**
     * Primitive, so an unset id reads as 0 rather than null.
     */
    private long userId;
    /**
     * Starts as an empty string so the name helpers below return "" rather than null when no
     * nickname was set; setNickName(null) undoes this.
     */
    private String nickName = "";
    private String photo;
    /**
     * Counters are long primitives that start at 0, and their setters store any value, negative
     * included.
     */
    private long followCount;
    private long followedCount;
    private long friendCounts;
    private long buddyCounts;
    private long commentCounts;
    private long likeCounts;
    private long forwardCounts;
    private int relationShipType;
    private String signature;
    private String mobile;
    /**
     * createTime and lastUpdated are raw long values, whereas UserViewBean holds creation time as
     * a Date.
     */
    private long createTime;
    private boolean sysUser;
    private String email;
    /**
     * Both maps start empty rather than null; the setters can replace them with any map, including
     * null, which the hasBind checks tolerate but getThirdPartyName does not.
     */
    private Map<String, Boolean> thirdPartyCredential = new HashMap<>();
    private Map<String, String> thirdPartyUserName = new HashMap<>();
    private int credentialStatus;
    private String spellName;
    private int userType;
    private long lastUpdated;
    private String source;
    private String sourceLogo;
    private String sourceDesc;
    private String sourceLink;
    private long sourceId;
    private long feedCounts;

    public long getUserId() {
        return this.userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return this.nickName;
    }

    /**
     * Appends the alias in parentheses when it has at least one character: nickName "Tom" with
     * alias "T" gives "Tom(T)", while a null or "" alias gives just "Tom".
     */
    public String getFullNickName() {
        if ((this.alias != null) && (this.alias.length() > 0)) {
            return this.nickName + "(" + this.alias + ")";
        }
        return this.nickName;
    }

    /**
     * Same alias test as getFullNickName, but returns the alias alone when present and falls back
     * to nickName otherwise, e.g. alias "T" gives "T", alias "" gives "Tom".
     */
    public String getAliasPreferred() {
        if ((this.alias != null) && (this.alias.length() > 0)) {
            return this.alias;
        }
        return this.nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhoto() {
        return this.photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public long getFollowCount() {
        return this.followCount;
    }

    public void setFollowCount(long followCount) {
        this.followCount = followCount;
    }

    public long getFollowedCount() {
        return this.followedCount;
    }

    public void setFollowedCount(long followedCount) {
        this.followedCount = followedCount;
    }

    public String getCity() {
        return this.city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getSex() {
        return this.sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getSignature() {
        return this.signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getRelationShipType() {
        return this.relationShipType;
    }

    public void setRelationShipType(int relationShipType) {
        this.relationShipType = relationShipType;
    }

    public long getFriendCounts() {
        return this.friendCounts;
    }

    public void setFriendCounts(long friendCounts) {
        this.friendCounts = friendCounts;
    }

    public long getBuddyCounts() {
        return this.buddyCounts;
    }

    public void setBuddyCounts(long buddyCounts) {
        this.buddyCounts = buddyCounts;
    }

    public long getCommentCounts() {
        return this.commentCounts;
    }

    public void setCommentCounts(long commentCounts) {
        this.commentCounts = commentCounts;
    }

    public long getForwardCounts() {
        return this.forwardCounts;
    }

    public void setForwardCounts(long forwardCounts) {
        this.forwardCounts = forwardCounts;
    }

    public long getLikeCounts() {
        return this.likeCounts;
    }

    public void setLikeCounts(long likeCounts) {
        this.likeCounts = likeCounts;
    }

    public String getMobile() {
        return this.mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isSysUser() {
        return this.sysUser;
    }

    public void setSysUser(boolean sysUser) {
        this.sysUser = sysUser;
    }

    public int getCredentialStatus() {
        return this.credentialStatus;
    }

    public void setCredentialStatus(int credentialStatus) {
        this.credentialStatus = credentialStatus;
    }

    public String getSpellName() {
        return this.spellName;
    }

    public void setSpellName(String spellName) {
        this.spellName = spellName;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Returns the stored map itself, so entries a caller adds or removes show up in
     * getThirdPartyName.
     */
    public Map<String, String> getThirdPartyUserName() {
        return this.thirdPartyUserName;
    }

    public void setThirdPartyUserName(Map<String, String> thirdPartyUserName) {
        this.thirdPartyUserName = thirdPartyUserName;
    }

    /**
     * Missing keys yield "" instead of null; a key mapped to null still returns null because
     * containsKey is true for it.
     */
    public String getThirdPartyName(String key) {
        if (this.thirdPartyUserName.containsKey(key)) {
            return this.thirdPartyUserName.get(key);
        }
        return "";
    }

    /**
     * Returns the stored map, which hasBindSina and hasBindTCWeibo read through this getter.
     */
    public Map<String, Boolean> getThirdPartyCredential() {
        return this.thirdPartyCredential;
    }

    public void setThirdPartyCredential(Map<String, Boolean> thirdPartyCredential) {
        this.thirdPartyCredential = thirdPartyCredential;
    }

    public int getUserType() {
        return this.userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * Resolves three cases to a primitive: a null map or a missing SINA entry gives false, as does
     * an entry holding null; otherwise the stored Boolean is unboxed.
     */
    public boolean hasBindSina() {
        Map<String, Boolean> credentials = getThirdPartyCredential();
        Boolean hasBind;
        if (credentials == null) {
            hasBind = Boolean.FALSE;
        } else {
            hasBind = credentials.get(THIRD_PARTY_SINA);
        }
        return hasBind == null ? false : hasBind.booleanValue();
    }

    /**
     * Same three-case logic as hasBindSina, keyed by the QQ constant instead.
     */
    public boolean hasBindTCWeibo() {
        Map<String, Boolean> credentials = getThirdPartyCredential();
        Boolean hasBind;
        if (credentials == null) {
            hasBind = Boolean.FALSE;
        } else {
            hasBind = credentials.get(THIRD_PARTY_TENCENT);
        }
        return hasBind == null ? false : hasBind.booleanValue();
    }

    public long getLastUpdated() {
        return this.lastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public String getAlias() {
        return this.alias;
    }

    /**
     * An empty string here counts as no alias in both name helpers.
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getSource() {
        return this.source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceDesc() {
        return this.sourceDesc;
    }

    public void setSourceDesc(String sourceDesc) {
        this.sourceDesc = sourceDesc;
    }

    public String getSourceLink() {
        return this.sourceLink;
    }

    public void setSourceLink(String sourceLink) {
        this.sourceLink = sourceLink;
    }

    public String getHashCode() {
        return this.hashCode;
    }

    public void setHashCode(String hashCode) {
        this.hashCode = hashCode;
    }

    public boolean isFavoriteProtected() {
        return this.favoriteProtected;
    }

    public void setFavoriteProtected(boolean favoriteProtected) {
        this.favoriteProtected = favoriteProtected;
    }

    /**
     * Returns the stored array without copying, so element writes by a caller alter this bean; it
     * is null until setPhotos runs.
     */
    public String[] getPhotos() {
        return this.photos;
    }

    public String getBackground() {
        return this.background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public long getFeedCounts() {
        return this.feedCounts;
    }

    public void setFeedCounts(long feedCounts) {
        this.feedCounts = feedCounts;
    }

    public long getSourceId() {
        return this.sourceId;
    }

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceLogo() {
        return this.sourceLogo;
    }

    public void setSourceLogo(String sourceLogo) {
        this.sourceLogo = sourceLogo;
    }

    /**
     * Stores the caller's array reference as is.
     */
    public void setPhotos(String[] photos) {
        this.photos = photos;
    }

    public boolean isPrivateProtected() {
        return this.privateProtected;
    }

    public void setPrivateProtected(boolean privateProtected) {
        this.privateProtected = privateProtected;
    }

    public boolean isSpamProtected() {
        return this.spamProtected;
    }

    public void setSpamProtected(boolean spamProtected) {
        this.spamProtected = spamProtected;
    }
}
