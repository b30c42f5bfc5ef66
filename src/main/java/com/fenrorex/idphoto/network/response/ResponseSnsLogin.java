/*
 * SNS login reply: return code, message, and one member record with its linked SNS accounts.
 */
package com.fenrorex.idphoto.network.response;

public class ResponseSnsLogin {

    public String rtncode;
    public String msg;
    /**
     * A single object, not an array as in ResponseLogin.
     */
    public LoginData data;

    public class LoginData {
        public String member_id;
        public String member_email;
        public String member_name;
        public String member_uniqid;
        public String member_uploadhost;
        public String member_sleeping;
        public String member_sleepmsg;
        public MemberSns[] member_sns;
    }

    public class MemberSns {
        public String sns_type;
        public String sns_uid;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("rtncode : " + rtncode);
        sb.append(", msg : " + msg);
        sb.append(", member_id : " + data.member_id);
        sb.append(", member_email : " + data.member_email);
        sb.append(", member_name : " + data.member_name);
        sb.append(", member_uniqid : " + data.member_uniqid);
        sb.append(", member_uploadhost : " + data.member_uploadhost);
        sb.append(", member_sleeping : " + data.member_sleeping);
        sb.append(", member_sleepmsg : " + data.member_sleepmsg);

        for (int j = 0; j<data.member_sns.length; j++) {
            sb.append(", sns_type : " + data.member_sns[j].sns_type);
            sb.append(", sns_uid : " + data.member_sns[j].sns_uid);
        }

        return sb.toString();
    }
}
