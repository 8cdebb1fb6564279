INSERT INTO company (name, currency, country) VALUES ('Demo Company New Zealand', 'NZD', 'NZ');
