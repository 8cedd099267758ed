/*
 * Runs a fixed array of steps one at a time against one shared Configuration, with a cursor that
 * only moves forward, so callers check hasNextStep before each doNextStep.
 */
package ch.ethz.id.sws.rls.workflow;

public abstract class AbstractWorkflow {

    private final IWorkflowStep[] steps;

    private final Configuration configuration;

    private int stepCounter;
    
    protected AbstractWorkflow(final IWorkflowStep[] inSteps, final Configuration inConfiguration){
        this.steps = inSteps;
        this.configuration = inConfiguration;
    }

    public boolean hasNextStep() {
        if (stepCounter < getLength()) {
            return true;
        }
        return false;
    }

    /**
     * The cursor advances before the step executes, so a step that throws is still counted;
     * calling this past the end throws ArrayIndexOutOfBoundsException.
     */
    public int doNextStep() throws WorkflowException {
        return steps[stepCounter++].execute(configuration);
    }
    
    public int getLength(){
        return steps.length;
    }

}
