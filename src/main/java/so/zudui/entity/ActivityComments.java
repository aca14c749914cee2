/*
 * Holds a list of activity comments; ActivityComment adds nothing to BaseComment and serves as the
 * element type.
 */
package so.zudui.entity;

import java.util.List;

public class ActivityComments {

    private List<ActivityComment> activityComments;

    public List<ActivityComment> getActivityComments() {
        return activityComments;
    }

    public static class ActivityComment extends BaseComment {
    }

}
