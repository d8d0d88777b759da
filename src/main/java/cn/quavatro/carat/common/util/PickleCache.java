/*
 * Gives the whole process one lazily built Pickle that keeps its data as files in a "pickle"
 * folder under the PathUtils base directory.
 */
package cn.quavatro.carat.common.util;

import com.quavatro.ingkee.base.utils.UtilityMarker;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.quavatro.ingkee.base.utils.pickle.Pickle;
import com.quavatro.ingkee.base.utils.pickle.PickleBuilder;
import com.quavatro.ingkee.base.utils.pickle.impl.DefaultConverter;
import com.quavatro.ingkee.base.utils.pickle.impl.FileStorage;

import java.io.File;

public class PickleCache implements UtilityMarker {

    private static final File pickleDir = new File(PathUtils.getBaseDir(), "pickle");

    /**
     * Memoizing runs the builder on the first getPickle call only, and later calls get the same
     * instance; the synchronized wrapper lets only one thread at a time run it.
     */
    private static final Supplier<Pickle> pickleSupplier = Suppliers.memoize(
            Suppliers.synchronizedSupplier(new Supplier<Pickle>() {
                @Override
                public Pickle get() {
                    return createPickle();
                }

                public Pickle createPickle() {
                    return new PickleBuilder()
                            .setStorage(new FileStorage(pickleDir))
                            .setConverter(new DefaultConverter())
                            .build();
                }
            }));

    private PickleCache() {
    }

    public static Pickle getPickle() {
        return pickleSupplier.get();
    }
}
