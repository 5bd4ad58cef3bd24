/*
 * Checks TypeToken. An anonymous subclass captures its full generic type argument, and
 * fromParameterized and arrayOf build equal types by hand. isAssignableFrom follows both
 * superclasses and type arguments, for raw classes, parameterized types and generic arrays.
 */
package typetoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class TypeTokenTest {

    /**
     * The named subclass fixes ArrayList's argument to String, so even the raw Class carries
     * List<String> through its generic superclass.
     */
    static class NamedList extends ArrayList<String> {
    }

    @Test
    public void anonymousSubclassCapturesTheGenericType() {
        // The empty braces make an anonymous subclass, and Java keeps its generic superclass, with
        // the full Map type, in the class file.
        TypeToken<Map<String, List<Integer>>> token = new TypeToken<Map<String, List<Integer>>>() {
        };

        ParameterizedType type = (ParameterizedType) token.getType();
        assertEquals(Map.class, token.getRawType());
        assertEquals(String.class, type.getActualTypeArguments()[0]);
        assertEquals(TypeToken.fromParameterized(List.class, Integer.class).getType(), type.getActualTypeArguments()[1]);
        // of(type) must equal the captured token, so equality goes by the type, not by instance or
        // subclass.
        assertEquals(token, TypeToken.of(type));
    }

    @Test
    public void parameterizedAssignabilityFollowsSupertypesAndArguments() {
        TypeToken<List<String>> listOfString = new TypeToken<List<String>>() {
        };

        assertTrue(listOfString.isAssignableFrom(NamedList.class));
        assertTrue(listOfString.isAssignableFrom(new TypeToken<ArrayList<String>>() {
        }));
        // Same raw class but an Integer argument is refused, so arguments are compared, not just
        // raw types.
        assertFalse(listOfString.isAssignableFrom(new TypeToken<ArrayList<Integer>>() {
        }));
        assertFalse(listOfString.isAssignableFrom(HashMap.class));
    }

    @Test
    public void genericArrayAssignability() {
        // Builds List<String>[] by hand, without an anonymous subclass, and it must match one that
        // is captured.
        TypeToken<?> arrayOfLists = TypeToken.arrayOf(TypeToken.fromParameterized(List.class, String.class).getType());

        assertTrue(arrayOfLists.isAssignableFrom(new TypeToken<List<String>[]>() {
        }));
        assertFalse(arrayOfLists.isAssignableFrom(new TypeToken<List<Integer>[]>() {
        }));
    }
}
