package com.ironsource.d.i;

import com.ironsource.d.f.c;
import com.ironsource.d.h.n;

/**
 * Stand-in for IronSource's rewarded video listener (IronSource's ad service is not rebuilt here),
 * under the names that IronSourceAd overrides.
 */
public interface s {
    /** rewarded */
    void a(n placement);

    /** clicked */
    void b(n placement);

    /** availability changed */
    void b(boolean available);

    /** show failed */
    void e(c error);

    /** opened */
    void h();

    /** closed */
    void i();

    /** started */
    void j();

    /** ended */
    void k();
}
