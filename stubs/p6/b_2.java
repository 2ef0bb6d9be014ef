// Stands in for engine.io's packet encoding callback: takes an encoded packet (a String or a
// byte[]).
package p6;

import java.io.Serializable;

public interface b_2 {
    void i(Serializable encoded);
}
