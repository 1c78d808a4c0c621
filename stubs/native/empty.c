int minuum_stub_unused;
