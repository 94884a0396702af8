package com.fenvovel.ttx.data.protocol;

/**
 * Field keys and code values for user info. Relationship codes are listed out of numeric order;
 * each value from 0 to 7 is used exactly once, and 0 (unknown) equals an unset int.
 */
public interface IUserInfoProtocol {
    // user info protocol

    public interface RelationshipTypes {

        /** self */
        public final static int RELATION_SELF = 7;

        /** not know each other */
        public final static int RELATION_UNKNOWN = 0;

        /** mutual friends, known to each other */
        public final static int RELATION_FRIENDS = 1;

        /** invite me and is not my friend, unhandled */
        public final static int RELATION_FRIEND_INVITED = 4;

        /** I invited him and is not friend yet */
        public final static int RELATION_FRIEND_INVITING = 3;

        /** I follow him */
        public final static int RELATION_BUDDY = 2;

        /** follow me */
        public final static int RELATION_BUDDY_INVITED = 6;

        /** I invited him to follow me */
        public final static int RELATION_BUDDY_INVITING = 5;
    }

    /**
     * users credential status
     */
    public interface CredentialStatus {
        /** credential OK */
        public static final int CREDENTIAL_STATUS_NORMAL = 0;
        /** first login, eula accpted */
        public static final int CREDENTIAL_STATUS_UNCOMPLETE_REG = 1;
        /** only temp login, eula not accepted */
        public static final int CREDENTIAL_STATUS_TMP_LOGIN = 2;
    }

    /**
     * 0 is unknown, so a sex value never set reads as unknown.
     */
    public interface SexTypes {
        public final static int SEX_FEMALE = 2;
        public final static int SEX_MALE = 1;
        public final static int SEX_UNKNOWN = 0;
    }

    public final static String ATTR_SPELL_NAME = "spellName";
    public final static String ATTR_USER_ID = "userId";
    public final static String ATTR_USER_INFO_NAME = "nickName";
    public final static String ATTR_USER_INFO_LOGO = "photo";
    /**
     * Its value is one of the CredentialStatus codes.
     */
    public final static String ATTR_USER_INFO_USER_STATUS = "credentialStatus";
    public final static String ATTR_USER_INFO_SEX = "sex";
    public final static String ATTR_USER_INFO_PHONE_NUMBER = "mobile";
    public final static String ATTR_USER_INFO_CREATE_TIME = "createTime";
    public final static String ATTR_USER_INFO_SIGNATURE = "signature";
    /**
     * Note the capital S in the key string; its value is one of the RelationshipTypes codes.
     */
    public final static String ATTR_USER_INFO_RELATION = "relationShipType";   
    public final static String ATTR_USER_INFO_CITY="city";
    public final static String ATTR_USER_INFO_LIKECOUNTS="likeCounts";
    public final static String ATTR_USER_INFO_FRIENDSCOUNTS="friendCounts";
    public final static String ATTR_USER_INFO_COMMENTCOUNTS="commentCounts";
    public final static String ATTR_USER_INFO_BUDDYCOUNTS="buddyCounts";
    public final static String ATTR_USER_INFO_FORWARDCOUNTS="forwardCounts";
    public final static String ATTR_USER_INFO_FOLLOWED_COUNT="followedCount";
    public final static String ATTR_USER_INFO_FOLLOW_COUNT="followCount";
    public final static String ATTR_USER_INFO_SYSUSER = "sysUser";
}
