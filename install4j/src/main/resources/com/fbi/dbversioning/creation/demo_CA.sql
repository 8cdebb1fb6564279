INSERT INTO company (name, currency, country) VALUES ('Demo Company Canada', 'CAD', 'CA');
