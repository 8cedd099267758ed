/*
 * Holds one file's name and bytes for a drop target; getSize returns 0 unless overridden.
 */
package ch.ethz.id.sws.swc.core.util.dnd;

import java.util.Optional;

public interface IEntityWrapper {
    
    void setName(String name);
    
    Optional<String> getName();
    
    void setInput(byte[] data);
    
    byte[] getData();
    
    default Integer getSize() {
        return 0 ;
    }
    
    void setEmpty();

}
