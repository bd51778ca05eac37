/*
 * Builds an m_2 message from a Firebase Performance Trace through the m_2.b_2 builder. It feeds in
 * values read from the trace, every Counter in its counter map, and each child trace converted
 * recursively by a new converter. It then adds the trace's attributes and the session array when
 * that is non-null.
 */
package app.perf.trace;

import com.google.firebase.perf.internal.PerfSession;
import com.google.firebase.perf.metrics.Counter;
import com.google.firebase.perf.metrics.Trace;

import d9.k_2;
import d9.m_2;

import java.util.Arrays;
import java.util.List;

public class TraceMetricConverter {
    /**
     * Read again on each toProto call, so later changes to the trace appear in later conversions.
     */
    public final Trace trace;

    public TraceMetricConverter(Trace trace){
        this.trace = trace;
    }

    public m_2 toProto(){
        m_2.b_2 builder = m_2.u0()
                .M(trace.f())
                .K(trace.h().d())
                .L(trace.h().c(trace.d()));

        for (Counter counter : trace.c().values()) {
            builder.J(counter.b(), counter.a());
        }

        final List<Trace> subtraces = trace.j();
        if(!subtraces.isEmpty()){
            // Each child gets its own converter, so the recursion goes as deep as the trace
            // nesting and the children become nested m_2 messages.
            for(Trace child : subtraces){
                builder.F(new TraceMetricConverter(child).toProto());
            }
        }

        builder.I(trace.getAttributes());

        final k_2[] perfSessions = PerfSession.b(trace.g());
        // A null session array adds nothing; otherwise the array is passed as a fixed-size
        // Arrays.asList view.
        if(perfSessions != null){
            builder.C(Arrays.asList(perfSessions));
        }

        return builder.build();
    }
}
