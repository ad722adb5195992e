package com.melvitor.app;

import org.junit.rules.ExternalResource;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/** Collects the calls that reach the engine stand-in, which writes one "rlt_game: " line each to System.err. */
public class EngineCalls extends ExternalResource {
    private final ByteArrayOutputStream lines = new ByteArrayOutputStream();
    private PrintStream err;

    @Override
    protected void before() {
        err = System.err;
        System.setErr(new PrintStream(lines, true));
    }

    @Override
    protected void after() {
        System.setErr(err);
    }

    /** The calls since the last take, in order. */
    public List<String> take() {
        List<String> calls = new ArrayList<>();
        for (String line : lines.toString().split("\n")) {
            if (line.startsWith("rlt_game: ")) calls.add(line.substring(10));
        }
        lines.reset();
        return calls;
    }
}
