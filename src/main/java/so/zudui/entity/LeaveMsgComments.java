/*
 * Holds a list of leave-message comments whose element type adds nothing to BaseComment.
 */
package so.zudui.entity;

import java.util.List;

public class LeaveMsgComments {

    private List<LeaveMsgComment> leaveMsgComments;

    public List<LeaveMsgComment> getComments() {
        return leaveMsgComments;
    }

    public static class LeaveMsgComment extends BaseComment {
    }

}
