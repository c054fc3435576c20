package com.talrerel.osmose.core.model.interfaces;

import com.talrerel.osmose.core.model.enums.prices.ConfigurableType;
import com.talrerel.osmose.core.model.enums.prices.Variable;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.PriceConfiguration;

import app.util.CommonUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * Object which can get some advanced runtime price tweaking done to it
 * given some conditions and parameters. Parameters are given by a
 * {@link Configuration}, and {@link PriceConfiguration} represent
 * the modification rules to apply.
 */
public interface PriceConfigurable {
    /**
     * Returns the main value this object has for the given price variable.
     */
    BigDecimal mainValueFor(Variable variable);

    /** Indicates whether some price configurations are available or not. */
    boolean hasPriceConfigurations();

    /** Returns a hash code of the location. */
    int locationHashcode();

    /** Returns the object generating this configuration. */
    Configuration configuration();

    /** Returns linked price configurations. */
    List<PriceConfiguration> priceConfigurations();

    /** Returns the identifier of this object. */
    PriceConfigurableInfo priceConfigurableInfo();

    /** A PriceConfigurable is defined by its type and its id. */
    class PriceConfigurableInfo implements Serializable {
        public final ConfigurableType type;
        public final long id;
        public final long targetId;

        public PriceConfigurableInfo(
                final ConfigurableType type,
                final long id,
                final long targetId
        ) {
            this.type = type;
            this.id = id;
            this.targetId = targetId;
        }

        public ConfigurableType type() {
            return this.type;
        }

        public long id() {
            return this.id;
        }

        public long targetId() {
            return this.targetId;
        }

        @Override
        public boolean equals(final Object other) {
            // Only exactly PriceConfigurableInfo counts as equal; subclasses never compare equal.
            if (other == null) {
                return false;
            }
            if (other.getClass() != PriceConfigurableInfo.class) {
                return false;
            }
            final PriceConfigurableInfo pci = (PriceConfigurableInfo) other;
            if (this.type != pci.type) {
                return false;
            }
            // targetId plays no part in equality, so two infos that differ only in targetId are
            // equal.
            return this.id == pci.id;
        }

        @Override
        public int hashCode() {
            // Combines the same fields equals compares, type and id, so equal objects share a
            // hash.
            int result = 0;
            result = CommonUtils.hashCombine(result, this.type);
            result = CommonUtils.hashCombine(result, Long.valueOf(this.id));
            return result;
        }
    }
}
