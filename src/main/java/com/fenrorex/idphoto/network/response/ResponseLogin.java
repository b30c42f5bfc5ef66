/*
 * Email login reply: return code, message, and an array of member records, each with the SNS
 * accounts linked to it.
 */
package com.fenrorex.idphoto.network.response;

public class ResponseLogin {

    public String rtncode;
    public String msg;
    /**
     * An array here, while the SNS login reply holds a single object.
     */
    public LoginData[] data;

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
        for (int i = 0; i<data.length; i++) {
            sb.append(", member_id : " + data[i].member_id);
            sb.append(", member_email : " + data[i].member_email);
            sb.append(", member_name : " + data[i].member_name);
            sb.append(", member_uniqid : " + data[i].member_uniqid);
            sb.append(", member_uploadhost : " + data[i].member_uploadhost);
            sb.append(", member_sleeping : " + data[i].member_sleeping);
            sb.append(", member_sleepmsg : " + data[i].member_sleepmsg);

            for (int j = 0; j<data[i].member_sns.length; j++) {
                sb.append(", sns_type : " + data[i].member_sns[j].sns_type);
                sb.append(", sns_uid : " + data[i].member_sns[j].sns_uid);
            }
        }
        return sb.toString();
    }
}
