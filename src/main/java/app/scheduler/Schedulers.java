package app.scheduler;

import io.reactivex.Scheduler;

import java.util.concurrent.Callable;

import vb.m_2;
import vb.n_2;

public final class Schedulers {

    static final Scheduler mainThread = bc.a_2.h(new MainSupplier());

    static final Scheduler io = bc.a_2.e(new IoSupplier());

    static final Scheduler computation = bc.a_2.f(new ComputationSupplier());

    static final Scheduler trampoline = n_2.f();

    static final Scheduler single = bc.a_2.g(new SingleSupplier());


    public static Scheduler getMainThreadScheduler() {
        return bc.a_2.r(mainThread);
    }

    public static Scheduler getIoScheduler() {
        return bc.a_2.t(io);
    }

    public static Scheduler getComputationScheduler() {
        return computation;
    }


    /**
     * Each supplier reads a holder's static field, so its scheduler is built only on the first
     * call, when the holder class loads.
     */
    static final class MainSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return MainHolder.instance;
        }
    }

    /**
     * Java initializes this field once and thread-safely, the first time the class is used.
     */
    static final class MainHolder {
        static final Scheduler instance = new m_2();
    }

    static final class IoSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return IoHolder.instance;
        }
    }

    static final class IoHolder {
        static final Scheduler instance = new vb.b_2();
    }

    static final class ComputationSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return ComputationHolder.instance;
        }
    }

    static final class ComputationHolder {
        static final Scheduler instance = new vb.d_2();
    }

    static final class SingleSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return SingleHolder.instance;
        }
    }

    static final class SingleHolder {
        static final Scheduler instance = new vb.e_2();
    }

}
