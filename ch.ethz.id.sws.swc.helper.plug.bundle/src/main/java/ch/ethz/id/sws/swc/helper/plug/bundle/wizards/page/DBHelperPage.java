package ch.ethz.id.sws.swc.helper.plug.bundle.wizards.page;

import ch.ethz.id.sws.swc.helper.plug.bundle.Messages;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.JavaCodeHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.JavaConventionsUtil;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.LayoutUtil;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.LogHelper;
import ch.ethz.id.sws.swc.helper.plug.bundle.util.StatusHelper;

import java.util.function.Consumer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchMatch;
import org.eclipse.jdt.core.search.SearchParticipant;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jdt.core.search.SearchRequestor;
import org.eclipse.jdt.ui.wizards.NewTypeWizardPage;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A wizard page to select the DBHelperFactory class to use.
 */
public class DBHelperPage extends NewTypeWizardPage {

  /** The text field which should show the name of the {@link #dbHelperClass} */
  private Text dbHelperClassControl;

  /** The text of the {@link #dbHelperClassControl}. */
  private String dbHelperClassText;

  /** The type of the DBHelperFactory which should be used. */
  private IType dbHelperClass;


  public DBHelperPage() {
    super(true, "DBHelperPage");
  }

  @Override
  public void createControl(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(GridLayoutFactory.fillDefaults().numColumns(4).create());
    composite.setLayoutData(
        GridDataFactory.fillDefaults().hint(parent.computeSize(SWT.DEFAULT, SWT.DEFAULT))
            .grab(true, false).create());

    (new Label(composite, SWT.NONE)).setText(Messages.DBHelperPage_lblDbFactory);

    // Create the text field for the name of the helper class
    dbHelperClassControl = new Text(composite, SWT.BORDER);
    dbHelperClassControl.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(2, 1)
        .create());
    dbHelperClassControl.setFont(composite.getFont());
    // Add the text listener which will update the text property
    dbHelperClassControl.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent event) {
        // Every keystroke re-resolves the type, so dbHelperClass always follows the current text.
        internalSetClassName(((Text) event.widget).getText());
      }
    });

    createButton(composite, Messages.DBHelperPage_btnDbFactory, (selection)->helperClassButtonPressed());

    setControl(composite);
  }
  
  /**
   * Adds the button to the composite.
   *
   * @param composite The composite where the button should be placed.
   * @param btnText The label of the button.
   * @param selected The consumer to execute if the button was selected in the selection widget.
   * @return The created button.
   */
  private Button createButton(Composite composite, String btnText, Consumer<SelectionEvent> selected) {
    Button out = new Button(composite, SWT.NONE);
    out.setText(btnText);
    out.setLayoutData(GridDataFactory.fillDefaults()
        .hint(LayoutUtil.getButtonWidthHint(out), SWT.DEFAULT).create());
    out.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent event) {
        selected.accept(event);
      }
      
      @Override
      public void widgetDefaultSelected(SelectionEvent event) {
        selected.accept(event);
      }
    });

    return out;
  }

  /**
   * Sets the given class name as new type for helper class.
   *
   * @param name The complete name of the new helper class.
   */
  public void setHelperClass(String name) {
    // The control may not exist yet or may already be disposed; the name is still stored and
    // validated.
    if (dbHelperClassControl != null && !dbHelperClassControl.isDisposed()) {
      dbHelperClassControl.setText(name);
    }
    internalSetClassName(name);
  }

  /**
   * Internal method to set the given name of the helper class. Will update the {@link #dbHelperClass}.
   *
   * @param name Name to set.
   */
  private void internalSetClassName(String name) {
    dbHelperClassText = name;
    helperClassChanged();
  }

  /** Calculates the status on the data helper field and updates {@link #dbHelperClass}. */
  private IStatus helperClassChanged() {
    // The status is computed but never reaches the page, since callers ignore the return value.
    // Early returns leave dbHelperClass null.
    IStatus status = StatusHelper.createDftStatus();
    dbHelperClass = null;

    // Collection the required elements from the wizard
    IPackageFragmentRoot root = getPackageFragmentRoot();

    // Without a source folder chosen, no name can be resolved and the helper class stays unset.
    if (root == null) {
      return status;
    }

    // Get the class name to test
    String helperClassName = getHelperClassText();

    // The text is null until it is first set, and isEmpty would then throw.
    if (helperClassName.isEmpty()) {
      return status;
    }

    // Validate the class name according to Java rules.
    IStatus validation = JavaConventionsUtil.validateJavaTypeName(helperClassName, root);
    // Check if we have a valid name
    if (validation.getSeverity() == IStatus.ERROR) {
      return StatusHelper.createStatus(IStatus.ERROR, Messages.NewModelViewPage_errNotValid);
    }

    // Check if we can find the class in the current project.
    try {
      // A simple name is resolved relative to the current package fragment; a qualified name can
      // point anywhere in the project.
      IType type =
          JavaCodeHelper.resolveClassNameToType(root.getJavaProject(), getPackageFragment(), helperClassName);

      // Check if we found a type class
      if (type == null) {
        return StatusHelper.createStatus(IStatus.ERROR, Messages.NewModelViewPage_errNotExist);
      }

      dbHelperClass = type;
    }

    catch (JavaModelException exc) {
      return StatusHelper.createStatus(IStatus.ERROR, Messages.NewModelViewPage_errNotValid);
    }

    return status;
  }

  /**
   * Returns the text of the {@link #dbHelperClassControl}. Which can point to the currently given or selected
   * type.
   *
   * @return The text of the {@link #dbHelperClassControl}.
   */
  public String getHelperClassText() {
    return dbHelperClassText;
  }

  /**
   * Returns the {@link #dbHelperClass}
   *
   * @return The value of #dbHelperClass
   */
  public IType getHelperClass() {
    return dbHelperClass;
  }

  private void helperClassButtonPressed() {
    IType type = JavaCodeHelper.classChooser(getPackageFragmentRoot(), getShell(), getWizard()
        .getContainer(), getHelperClassText(), Messages.DBHelperPage_dlgDbFactoryTitle,
        Messages.DBHelperPage_dlgDbFactoryDesc);

    if (type != null) {
      setHelperClass(type.getFullyQualifiedName('.'));
    }
  }
  
  public void searchUsing(IType type) {
    // An already resolved helper class, whether set by the user or found earlier, is never
    // overwritten by the search.
    if(dbHelperClass != null) {
      return;
    }
    
    IJavaProject javaProject = type.getJavaProject();
    // The pattern matches any type declaration whose simple name ends with DBHelperFactory, with
    // case taken into account, within the given type's project only.
    SearchPattern pattern =
        SearchPattern.createPattern("*DBHelperFactory", IJavaSearchConstants.TYPE,
            IJavaSearchConstants.DECLARATIONS, SearchPattern.R_PATTERN_MATCH | SearchPattern.R_CASE_SENSITIVE);
    IJavaSearchScope scope =
        SearchEngine.createJavaSearchScope(new IJavaElement[] {
          javaProject
        });
    SearchRequestor requestor = new SearchRequestor() {
      @Override
      public void acceptSearchMatch(SearchMatch match) throws CoreException {
        // Only exact matches are taken. If several types match, each one overwrites the last, so
        // the final match wins.
        if(match.getAccuracy() != SearchMatch.A_ACCURATE) {
          return;
        }
        
        Object element = match.getElement();
        if(element instanceof IType) {
          // The search runs synchronously with no progress monitor, and this update assumes the
          // control has already been created. Setting the text resolves the simple name relative
          // to the package fragment, so the type found is set afterwards.
          dbHelperClassControl.setText(((IType) element).getElementName());
          dbHelperClass = (IType) element;
          dbHelperClassText = ((IType) element).getElementName();
        }
      }
    };

    SearchEngine searcher = new SearchEngine();

    // Start Searching for the types
    try {
      searcher.search(pattern, new SearchParticipant[] {
        SearchEngine.getDefaultSearchParticipant()
      }, scope, requestor, null);
    }

    catch (CoreException exc) {
      LogHelper.error("Unable to execute search!", exc);
    }
  }
  
  @Override
  public void setVisible(boolean visible) {
    super.setVisible(visible);
    // A DBHelperFactory in the project of the model class is proposed.
    IWizardPage mainPage = getWizard().getPage("ViewModelClass");
    if (visible && mainPage instanceof NewModelViewPage && ((NewModelViewPage) mainPage).getModelClass() != null) {
      searchUsing(((NewModelViewPage) mainPage).getModelClass());
    }
  }

  public void init(IStructuredSelection selection) {
    IJavaElement element = getInitialJavaElement(selection);
    initContainerPage(element);
    initTypePage(element);
  }
}
