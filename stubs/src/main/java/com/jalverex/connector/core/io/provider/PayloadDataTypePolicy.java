// Stand-in for the connector core.
package com.jalverex.connector.core.io.provider;

import java.util.EnumSet;
import java.util.Set;

public record PayloadDataTypePolicy(PayloadDataType narrowTo, Set<PayloadDataType> kept) {

  public static Builder narrowAllTo(PayloadDataType type) {
    return new Builder(type, EnumSet.noneOf(PayloadDataType.class));
  }

  // The type that a payload of the given type is sent as
  public PayloadDataType narrow(PayloadDataType type) {
    return kept.contains(type) ? type : narrowTo;
  }

  public record Builder(PayloadDataType narrowTo, Set<PayloadDataType> kept) {

    public Builder keep(PayloadDataType type) {
      kept.add(type);
      return this;
    }

    public PayloadDataTypePolicy build() {
      return new PayloadDataTypePolicy(narrowTo, Set.copyOf(kept));
    }
  }
}
