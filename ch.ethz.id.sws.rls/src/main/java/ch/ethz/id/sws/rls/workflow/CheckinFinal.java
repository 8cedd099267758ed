/*
 * Reuses Checkin's execute and only supplies a different checkIn message.
 */
package ch.ethz.id.sws.rls.workflow;

public class CheckinFinal extends Checkin implements IWorkflowStep {

    @Override
    protected String getMessage() {
        return "[ethz-cq-release] final release";
    }
    
}
