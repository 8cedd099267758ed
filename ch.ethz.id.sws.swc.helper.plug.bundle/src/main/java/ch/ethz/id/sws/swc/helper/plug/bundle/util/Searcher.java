/*
 * Runs JDT declaration searches over a single Java project and hands back matching elements of one
 * chosen kind. A Searcher is configured in fluent steps (term, element class, accuracy, pattern
 * rules), then either search() collects matches into a SearchResult or search(Consumer) passes
 * each match to a callback. Both paths build the same pattern and scope in the private search,
 * which calls the engine synchronously, so all matches have arrived when it returns. Search
 * failures are logged rather than thrown.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchMatch;
import org.eclipse.jdt.core.search.SearchParticipant;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jdt.core.search.SearchRequestor;

/**
 * Modular search handler.
 *
 */
public class Searcher {

    private final IJavaProject javaProject;
    /**
     * Null means all declarations: the pattern falls back to "*".
     */
    private String             searchTerm;
    /**
     * Only matches with exactly this accuracy are kept by both requestors.
     */
    private int                accuracy    = SearchMatch.A_ACCURATE;
    /**
     * Default rules: wildcard pattern, case-sensitive.
     */
    private int                patternType = SearchPattern.R_PATTERN_MATCH | SearchPattern.R_CASE_SENSITIVE;
    private int                elementType = IJavaSearchConstants.TYPE;

    /**
     * Element class used both to pick the search kind and to filter matches; using changes it
     * together with elementType.
     */
    private Class<?>           clazz       = IType.class;

    public Searcher(final IJavaProject javaProject) {
        this.javaProject = javaProject;
    }

    public Searcher with(final String searchTerm) {
        this.searchTerm = searchTerm;
        return this;
    }

    public <T> Searcher using(final Class<T> clazz) {
        this.clazz = clazz;
        // Classes other than IType, IField, IMethod and IPackageFragment fall back to a type
        // search, while matches are still filtered by the given class.
        this.elementType = this.getElementType( clazz );
        return this;
    }

    public Searcher withAccuracy(final int accuracy) {
        this.accuracy = accuracy;
        return this;
    }

    public Searcher withPatternType(final int patternType) {
        this.patternType = patternType;
        return this;
    }

    // ==========================================================================

    public <T> boolean search(Consumer<T> processor) {
        try {
            // Returns true when the search ran, whether or not anything matched; a CoreException
            // is logged and gives false.
            this.search( new SearchConsumer<T>( processor, this.clazz, this.accuracy ) );
            return true;

        } catch( final CoreException exc ) {
            LogHelper.error( "Unable to execute search!", exc );
        }

        return false;
    }

    /**
     * @return the collected search result, empty if nothing was found.
     */
    public SearchResult search() {
        final SearchResult result = new SearchResult( this.clazz, this.accuracy );

        try {
            // On failure the result is still returned, holding whatever matches arrived before the
            // error.
            this.search( result );

        } catch( final CoreException exc ) {
            LogHelper.error( "Unable to execute search!", exc );
        }

        return result;
    }

    // ==========================================================================

    private void search(SearchRequestor requestor) throws CoreException {

        // Only declarations are searched, not references.
        final SearchPattern pattern = SearchPattern.createPattern(
                this.searchTerm == null ? "*" : this.searchTerm,
                this.elementType,
                IJavaSearchConstants.DECLARATIONS,
                this.patternType );

        // The scope is the project itself; false leaves referenced projects out.
        final IJavaSearchScope scope = SearchEngine.createJavaSearchScope(
                new IJavaElement[] { this.javaProject },
                false );

        final SearchEngine searcher = new SearchEngine();

        // Runs without a progress monitor and returns only after every match has been passed to
        // the requestor.
        searcher.search(
                pattern,
                new SearchParticipant[] { SearchEngine.getDefaultSearchParticipant() },
                scope,
                requestor,
                null );
    }

    private <T> int getElementType(Class<T> clazz) {

        if( clazz == IType.class )
            return IJavaSearchConstants.TYPE;

        if( clazz == IField.class )
            return IJavaSearchConstants.FIELD;

        if( clazz == IMethod.class )
            return IJavaSearchConstants.METHOD;

        if( clazz == IPackageFragment.class )
            return IJavaSearchConstants.PACKAGE;

        // Fallback for any other class.
        return IJavaSearchConstants.TYPE;
    }

    // ==========================================================================

    public static class SearchResult extends SearchRequestor {

        private final List<IJavaElement> results;
        private final Class<?>           clazz;
        private final int                accuracy;
        /**
         * Set on the first accepted match, so hasFinished means at least one result was kept
         * rather than the end of the search.
         */
        private boolean                  finished;

        protected SearchResult(
                final Class<?> clazz,
                final int accuracy) {

            this.clazz = clazz;
            this.accuracy = accuracy;

            this.results = new ArrayList<>( 10 );
        }

        @Override
        public void acceptSearchMatch(SearchMatch match) throws CoreException {

            if( match.getAccuracy() == this.accuracy ) {

                final Object element = match.getElement();

                // A match is kept only if its element is a Java element assignable to the
                // configured class, e.g. an IType for a type search.
                if( (element instanceof IJavaElement) && this.clazz.isAssignableFrom( element.getClass() ) ) {
                    this.results.add( (IJavaElement) element );
                    this.finished = true;
                }
            }
        }

        public IJavaElement getFirstResult() {
            // Null when nothing matched.
            return this.results.size() == 0 ? null
                    : this.results.get( 0 );
        }

        public List<IJavaElement> getResults() {
            // Returns the internal list itself, not a copy.
            return this.results;
        }

        public boolean hasFinished() {
            return this.finished;
        }
    }

    private static class SearchConsumer<T> extends SearchRequestor {

        private final Consumer<T> processor;
        private final int         accuracy;
        private final Class<?>    clazz;

        protected SearchConsumer(
                final Consumer<T> processor,
                final Class<?> clazz,
                final int accuracy) {

            this.processor = processor;
            this.clazz = clazz;
            this.accuracy = accuracy;
        }

        @Override
        public void acceptSearchMatch(SearchMatch match) throws CoreException {

            if( match.getAccuracy() == this.accuracy ) {
                final Object element = match.getElement();

                // Matching elements are cast to T without a check, so T must agree with the class
                // given to using.
                if( this.clazz.isAssignableFrom( element.getClass() ) )
                    this.processor.accept( (T) element );
            }
        }
    }
}
